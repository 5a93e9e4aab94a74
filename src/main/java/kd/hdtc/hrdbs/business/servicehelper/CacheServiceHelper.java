package kd.hdtc.hrdbs.business.servicehelper;

public class CacheServiceHelper {

    private CacheServiceHelper() {
    }

    public static <T> T getAppCache(String region, String key, Class<T> type) {
        throw new UnsupportedOperationException("TODO J16");
    }

    public static void putAppCache(String region, String key, String value) {
        throw new UnsupportedOperationException("TODO J16");
    }
}
