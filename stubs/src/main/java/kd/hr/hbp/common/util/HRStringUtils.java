/* Stand-in for the host platform's HRStringUtils: null-safe string checks. */
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
