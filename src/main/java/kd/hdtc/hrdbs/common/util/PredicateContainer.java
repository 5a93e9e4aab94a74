/*
 * Instances come only from getInstance(), and append returns the same container, so conditions can
 * be chained before a value is tested.
 */
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 条件容器：按添加顺序保存条件，任一条件成立即匹配
 */
public class PredicateContainer<T> {

    private final List<Predicate<T>> predicateList = new ArrayList<>();

    private PredicateContainer() {
    }

    public static <T> PredicateContainer<T> getInstance() {
        return new PredicateContainer<>();
    }

    public PredicateContainer<T> append(Predicate<T> predicate) {
        predicateList.add(predicate);
        return this;
    }

    /**
     * False when the container holds no condition.
     */
    public boolean anyMatch(T t) {
        // Stops at the first predicate that returns true, so later predicates are not evaluated
        // for that value.
        for (Predicate<T> predicate : predicateList) {
            if (predicate.test(t)) {
                return true;
            }
        }
        return false;
    }
}
