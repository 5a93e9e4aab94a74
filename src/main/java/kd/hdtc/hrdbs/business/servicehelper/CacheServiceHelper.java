/*
 * Static pass-through to AppCache: each call looks up the region by name, then puts a string value
 * under a key or reads one back converted to the requested type.
 */
package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.cache.AppCache;

/**
 * 应用级缓存：按区域和键存取值，null 表示未缓存
 */
public class CacheServiceHelper {

    private CacheServiceHelper() {
    }

    public static <T> T getAppCache(String region, String key, Class<T> type) {
        return AppCache.get(region).get(key, type);
    }

    public static void putAppCache(String region, String key, String value) {
        AppCache.get(region).put(key, value);
    }
}
