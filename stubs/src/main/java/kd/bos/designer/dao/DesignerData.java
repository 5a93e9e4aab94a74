/*
 * Stand-in for the host platform's designer data service: loads and saves designer metadata in the
 * host's store. A save checks the metadata, gives it a new version and answers success, or failure
 * with the errors found. Saving creates the tables that the entity and its entries name, when absent.
 */
package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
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
        createTables(design);
        result.put("success", Boolean.TRUE);
        result.put("id", design.get("id"));
        result.put("version", design.get("version"));
        return result;
    }

    /** Each entity with a table gets it, with an id column and a text column per field. */
    private static void createTables(Map<String, Object> design) {
        MainEntityType mainType = RuntimeMeta.entityType(design);
        if (mainType == null) {
            return;
        }
        for (EntityType type : mainType.getAllEntities().values()) {
            if (type.getAlias() == null || type.getAlias().isEmpty()) {
                continue;
            }
            Map<String, String> columns = new LinkedHashMap<>();
            for (IDataEntityProperty property : type.getProperties()) {
                String column = property.getAlias();
                if (!(property instanceof EntryProp) && column != null && !column.isEmpty()) {
                    columns.putIfAbsent(column, quote(column) + ("id".equals(property.getName()) ? " BIGINT PRIMARY KEY" : " VARCHAR"));
                }
            }
            DB.execute(DBRoute.of(mainType.getDBRouteKey()), "CREATE TABLE IF NOT EXISTS " + quote(type.getAlias())
                    + " (" + String.join(", ", columns.values()) + ")", null);
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public Map<String, Object> createOriginalLayout(Map<String, Object> param) {
        throw new UnsupportedOperationException("stand-in: filled by the layout job");
    }
}
