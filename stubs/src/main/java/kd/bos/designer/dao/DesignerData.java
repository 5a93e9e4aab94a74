/*
 * Stand-in for the host platform's designer data service: loads and saves designer metadata in the
 * host's store. A save checks the metadata, gives it a new version and answers success, or failure
 * with the errors found.
 */
package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.host.HostStore;
import kd.bos.host.RuntimeMeta;
import kd.bos.metadata.exception.ErrorInfo;

public class DesignerData {

    /** The designer metadata of the number, or null. */
    public Map<String, Object> load(String number) {
        return HostStore.readDesign(number);
    }

    public Map<String, Object> save(Map<String, Object> design) {
        List<ErrorInfo> errors = new ArrayList<>();
        if (design.get("id") == null || design.get("number") == null) {
            errors.add(new ErrorInfo("id", "metadata id and number are required"));
        }
        Set<Object> keys = new HashSet<>();
        for (Map<String, Object> item : RuntimeMeta.items(design, "formmeta")) {
            if (item.get("Key") != null && !keys.add(item.get("Key"))) {
                errors.add(new ErrorInfo(String.valueOf(item.get("Key")), "duplicate key: " + item.get("Key")));
            }
        }
        Map<String, Object> result = new HashMap<>();
        if (!errors.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("errors", errors);
            return result;
        }
        Map<String, Object> old = HostStore.readDesign((String) design.get("number"));
        long oldVersion = old == null || old.get("version") == null ? 0L : Long.parseLong(old.get("version").toString());
        design.put("version", String.valueOf(Math.max(oldVersion + 1, System.currentTimeMillis())));
        HostStore.writeDesign(design);
        result.put("success", Boolean.TRUE);
        result.put("id", design.get("id"));
        result.put("version", design.get("version"));
        return result;
    }

    public Map<String, Object> createOriginalLayout(Map<String, Object> param) {
        throw new UnsupportedOperationException("stand-in: filled by the layout job");
    }
}
