/*
 * Stand-in for the host platform's app-level cache: values by key in a named region, shared by all
 * runs on one state folder, as the host's cache outlives a process (kept in cache/<region>.json).
 */
package kd.bos.cache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.host.HostStore;

public class AppCache {

    private final Path file;

    private AppCache(String region) {
        file = HostStore.home().resolve("cache").resolve(region + ".json");
    }

    public static AppCache get(String region) {
        return new AppCache(region);
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(values().get(key));
    }

    public synchronized void put(String key, Object value) {
        Map<String, Object> values = values();
        values.put(key, value);
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, HostStore.toJson(values).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> values() {
        try {
            return Files.exists(file) ? HostStore.parseMap(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                    : new LinkedHashMap<>();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
