/* Stand-in for the host platform's ThreadCache: values kept for the current thread only. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class ThreadCache {

    private static final ThreadLocal<Map<String, String>> CACHE = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, String value) {
        CACHE.get().put(key, value);
    }

    public static String get(String key) {
        return CACHE.get().get(key);
    }

    public static void remove(String key) {
        CACHE.get().remove(key);
    }
}
