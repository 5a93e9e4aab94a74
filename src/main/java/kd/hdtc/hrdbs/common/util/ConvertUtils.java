package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类型转换工具类
 */
public class ConvertUtils {

    private ConvertUtils() {
    }

    /**
     * Returns a new mutable list holding the array's elements in order.
     */
    public static <T> List<T> toList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    public static String toString(int value) {
        return String.valueOf(value);
    }
}
