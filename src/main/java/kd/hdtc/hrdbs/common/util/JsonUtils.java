package kd.hdtc.hrdbs.common.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

/**
 * JSON工具类
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Serializes the object with fastjson. Callers catch IOException, so it stays declared.
     */
    public static String toString(Object obj) throws IOException {
        return JSON.toJSONString(obj);
    }
}
