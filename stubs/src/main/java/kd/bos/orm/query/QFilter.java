/*
 * Stand-in for the host platform's query filter: a property, a comparison and a value, joined to
 * other filters with and/or, evaluated in memory on stored rows. A dotted property walks into
 * nested rows; on an entry (a list of rows) it matches when any row matches.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Filters are evaluated in memory. test checks this filter first, then folds in each joined filter
 * from left to right with no precedence, so a.or(b).and(c) means (a or b) and c. The operator is
 * trimmed and lowercased, and an unknown one throws only when a row is tested.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row matches this filter and the filters joined to it, left to right. */
    public boolean test(Map<String, Object> row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** Whether the row matches all filters; null or no filters match every row. */
    public static boolean testAll(QFilter[] filters, Map<String, Object> row) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !filter.test(row)) {
                return false;
            }
        }
        return true;
    }

    private boolean testSelf(Map<String, Object> row) {
        List<Object> actuals = new ArrayList<>();
        walk(row, property.split("\\."), 0, actuals);
        for (Object actual : actuals) {
            if (compare(actual)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void walk(Object current, String[] path, int index, List<Object> out) {
        if (current instanceof List) {
            for (Object item : (List<Object>) current) {
                walk(item, path, index, out);
            }
            return;
        }
        if (index == path.length) {
            out.add(current);
            return;
        }
        if (current instanceof Map) {
            walk(((Map<String, Object>) current).get(path[index]), path, index + 1, out);
        } else if (index == path.length - 1 && "id".equals(path[index])) {
            // a reference kept as its id
            out.add(current);
        } else if (current == null) {
            out.add(null);
        }
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                return actual != null && like(actual.toString(), String.valueOf(value));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            // A null value passes through order as -1, so null never matches > or >=, while < and
            // <= must rule null out first. Numbers compare as BigDecimal values, so 2 equals 2.0.
            // Other values compare as text, so "10" sorts before "9".
            case ">":
                return order(actual) > 0;
            case ">=":
                return order(actual) >= 0;
            case "<":
                return actual != null && order(actual) < 0;
            case "<=":
                return actual != null && order(actual) <= 0;
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private boolean in(Object actual) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        for (Object item : values) {
            if (same(actual, item)) {
                return true;
            }
        }
        return false;
    }

    private int order(Object actual) {
        if (actual == null) {
            return -1;
        }
        return compareValues(actual, value);
    }

    /** Numbers compare by value, everything else by its text. */
    public static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compareValues(a, b) == 0;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return null;
    }

    private static boolean like(String actual, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(actual).matches();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
