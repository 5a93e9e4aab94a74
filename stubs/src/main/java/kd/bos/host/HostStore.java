/*
 * Stand-in for the host platform's storage: keeps designer metadata (by number) and entity rows as
 * JSON files under the folder named by the system property stubs.home, so that consecutive runs
 * see each other's results and a run can be seeded by dropping files there. Designer metadata
 * missing from the folder is read from the classpath folder metadata/, as the host serves deployed
 * metadata.
 */
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HostStore {

    private static final String META = "meta";
    private static final String DATA = "data";

    private HostStore() {
    }

    public static Path home() {
        return Paths.get(System.getProperty("stubs.home", "target/stubs-home")).toAbsolutePath();
    }

    /**
     * Designer metadata of the given number, a fresh copy on every call; null when there is none.
     */
    public static Map<String, Object> readDesign(String number) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        Path file = home().resolve(META).resolve(number + ".json");
        String text = null;
        if (Files.exists(file)) {
            text = read(file);
        } else {
            try (InputStream in = HostStore.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
                if (in != null) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return text == null ? null : parseMap(text);
    }

    public static Map<String, Object> readDesignById(String id) {
        return readDesign(numberOfId(id));
    }

    public static String numberOfId(String id) {
        if (id == null) {
            return null;
        }
        for (String number : designNumbers()) {
            Map<String, Object> design = readDesign(number);
            if (design != null && id.equals(design.get("id"))) {
                return number;
            }
        }
        return null;
    }

    public static synchronized void writeDesign(Map<String, Object> design) {
        write(home().resolve(META).resolve(design.get("number") + ".json"), design);
    }

    public static synchronized boolean deleteDesign(String number) {
        try {
            return Files.deleteIfExists(home().resolve(META).resolve(number + ".json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Numbers of all designer metadata: the home folder's first, then the classpath's.
     */
    public static Set<String> designNumbers() {
        Set<String> numbers = new LinkedHashSet<>();
        addNumbers(home().resolve(META).toFile(), numbers);
        try {
            Enumeration<URL> urls = HostStore.class.getClassLoader().getResources("metadata");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    addNumbers(new File(url.toURI()), numbers);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return numbers;
    }

    private static void addNumbers(File dir, Set<String> numbers) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                numbers.add(f.getName().substring(0, f.getName().length() - ".json".length()));
            }
        }
    }

    /**
     * Rows of an entity, a fresh copy on every call.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> rows(String entity) {
        Path file = home().resolve(DATA).resolve(entity + ".json");
        if (!Files.exists(file)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : JSON.parseArray(read(file))) {
            rows.add((Map<String, Object>) row);
        }
        return rows;
    }

    public static synchronized void writeRows(String entity, List<Map<String, Object>> rows) {
        write(home().resolve(DATA).resolve(entity + ".json"), rows);
    }

    /**
     * A new row id, larger than any given before in this state folder.
     */
    public static synchronized long nextId() {
        Path file = home().resolve("sequence");
        long next = Files.exists(file) ? Long.parseLong(read(file).trim()) + 1 : 100001L;
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, String.valueOf(next).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseMap(String text) {
        return (Map<String, Object>) JSON.parseObject(text, Feature.OrderedField);
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value, SerializerFeature.PrettyFormat, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteMapNullValue);
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Path file, Object value) {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, toJson(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
