/*
 * Stand-in for the host platform's designer data service: loads and saves designer metadata in the
 * host's store. A save checks the metadata, gives it a new version and answers success, or failure
 * with the errors found. Saving creates the tables that the entity and its entries name, when absent.
 */
package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.Collections;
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
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.exception.ErrorInfo;

public class DesignerData {

    /** The designer metadata of the number, or null; a layout carries its entity's field tree as it is now. */
    public Map<String, Object> load(String number) {
        Map<String, Object> design = HostStore.readDesign(number);
        if (design != null && Boolean.TRUE.equals(design.get("islayout"))) {
            design.put("entitytree", items(fieldTree(HostStore.readDesignById((String) design.get("parentid")))));
        }
        return design;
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

    /**
     * A new layout page (not saved yet) of the entity with id entityId, numbered by the key id: page
     * type Empty gets a bare mobile root, Inherit a copy of the entity's form nodes under the new
     * root. Both carry the entity's field tree.
     */
    public Map<String, Object> createOriginalLayout(Map<String, Object> param) {
        String entityId = (String) param.get("entityId");
        Map<String, Object> entity = HostStore.readDesignById(entityId);
        String id = ID.genStringId();
        Object number = param.get("id");
        Map<String, Object> layout = new LinkedHashMap<>();
        layout.put("id", id);
        layout.put("number", number);
        layout.put("name", param.get("name"));
        layout.put("bizappid", param.get("bizappid"));
        layout.put("isv", ISVService.getISVInfo().getId());
        layout.put("modeltype", param.get("modelType"));
        layout.put("parentid", entityId);
        layout.put("pagetype", param.get("pagetype"));
        layout.put("islayout", param.get("islayout"));
        List<Map<String, Object>> formItems = new ArrayList<>();
        Map<String, Object> root;
        if ("Inherit".equals(param.get("pagetype"))) {
            formItems.addAll(RuntimeMeta.items(entity, "formmeta"));
            root = formItems.get(0);
            for (Map<String, Object> item : formItems) {
                if (root.get("Id").equals(item.get("ParentId"))) {
                    item.put("ParentId", id);
                }
            }
            root.putIfAbsent("ListMeta", items(new ArrayList<>(Collections.singletonList(node(ID.genStringId(), number, "ListFormAp")))));
        } else {
            root = node(id, number, "MobileFormAp");
            root.put("MobListMeta", items(new ArrayList<>()));
            formItems.add(root);
        }
        root.put("Id", id);
        root.put("Key", number);
        root.put("Name", param.get("name"));
        layout.put("formmeta", items(formItems));
        layout.put("entitytree", items(fieldTree(entity)));
        return layout;
    }

    /** The entity's field tree, with the fields it inherits from the forms it extends. */
    private static List<Map<String, Object>> fieldTree(Map<String, Object> entity) {
        List<Map<String, Object>> tree = new ArrayList<>();
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> design = entity; design != null; design = HostStore.readDesignById((String) design.get("parentid"))) {
            for (Map<String, Object> item : RuntimeMeta.items(design, "entitytree")) {
                if (ids.add(item.get("Id"))) {
                    tree.add(item);
                }
            }
        }
        return tree;
    }

    private static Map<String, Object> node(String id, Object key, String type) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("Id", id);
        node.put("Key", key);
        node.put("_Type_", type);
        return node;
    }

    private static Map<String, Object> items(List<Map<String, Object>> items) {
        Map<String, Object> part = new LinkedHashMap<>();
        part.put("Items", items);
        return part;
    }
}
