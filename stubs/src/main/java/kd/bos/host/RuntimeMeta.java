/*
 * Stand-in for the host platform's runtime metadata: derives entity types from the stored designer
 * metadata when asked for, and converts data objects to and from the rows the store keeps.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Builds entity types on every call from the entitymeta items of designer metadata read through
 * HostStore, and converts between data objects and stored rows: toRow turns entries into lists of
 * rows and references into their ids, while fromRow rebuilds entries from lists of maps and widens
 * an Integer id to Long.
 */
public final class RuntimeMeta {

    public static final String APP_ENTITY = "bos_devportal_bizapp";

    private RuntimeMeta() {
    }

    /**
     * The main entity type of the designer metadata with this number, or null when there is none.
     */
    public static MainEntityType entityType(String number) {
        Map<String, Object> design = HostStore.readDesign(number);
        return design == null ? null : entityType(design);
    }

    @SuppressWarnings("unchecked")
    public static MainEntityType entityType(Map<String, Object> design) {
        List<Map<String, Object>> items = items(design, "entitymeta");
        if (items.isEmpty()) {
            return null;
        }
        Map<String, Object> root = items.get(0);
        Object route = root.get("DBRoute");
        // The DB route is "hr" when the root item names none, and the app number comes from the
        // app row whose id is the design's bizappid.
        MainEntityType mainType = new MainEntityType(str(design.get("number")), str(root.get("TableName")),
                str(design.get("version")), appNumber(str(design.get("bizappid"))),
                route == null ? "hr" : route.toString());
        for (Map<String, Object> item : items) {
            String type = str(item.get("_Type_"));
            if ("EntryEntity".equals(type) || "SubEntryEntity".equals(type)) {
                EntityType entryType = new EntityType(str(item.get("Key")), str(item.get("TableName")));
                addFields(entryType, items, str(item.get("Id")));
                mainType.addEntry(new EntryProp(entryType.getName(), entryType));
            }
        }
        addFields(mainType, items, str(root.get("Id")));
        return mainType;
    }

    private static void addFields(EntityType entityType, List<Map<String, Object>> items, String parentId) {
        for (Map<String, Object> item : items) {
            String type = str(item.get("_Type_"));
            if (parentId == null || !parentId.equals(item.get("ParentId")) || item.get("Key") == null
                    || "EntryEntity".equals(type) || "SubEntryEntity".equals(type)) {
                continue;
            }
            String key = str(item.get("Key"));
            String column = str(item.get("FieldName"));
            String baseEntity = str(item.get("BaseEntity"));
            IDataEntityProperty property;
            // Field kinds are told apart by type name alone: "Mul...BasedataField" gives a
            // multi-select reference, any other "...BasedataField" a single one, and everything
            // else a plain property.
            if (type != null && type.startsWith("Mul") && type.endsWith("BasedataField")) {
                property = new MulBasedataProp(key, column, baseEntity);
            } else if (type != null && type.endsWith("BasedataField")) {
                property = new BasedataProp(key, column, baseEntity);
            } else {
                property = new DynamicProperty(key, column);
            }
            entityType.addProperty(property);
        }
    }

    /**
     * The type of an entity: the one derived from its metadata (looked up by number, then by id),
     * else a loose type that takes any property.
     */
    public static MainEntityType typeOf(String entity) {
        MainEntityType type = entity == null ? null : entityType(entity);
        if (type == null && entity != null) {
            String number = HostStore.numberOfId(entity);
            type = number == null ? null : entityType(number);
        }
        return type != null ? type : new MainEntityType(entity, null, null, null, "hr");
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> items(Map<String, Object> design, String node) {
        Object part = design == null ? null : design.get(node);
        Object items = part instanceof Map ? ((Map<String, Object>) part).get("Items") : null;
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<>();
    }

    /** The number of the app row with this id, or null. */
    public static String appNumber(String appId) {
        Map<String, Object> app = findRow(APP_ENTITY, "id", appId);
        return app == null ? null : str(app.get("number"));
    }

    public static Map<String, Object> findRow(String entity, String property, Object value) {
        if (value == null) {
            return null;
        }
        for (Map<String, Object> row : HostStore.rows(entity)) {
            if (value.toString().equals(str(row.get(property)))) {
                return row;
            }
        }
        return null;
    }

    /** The row kept for a data object: entries become lists of rows, references their ids. */
    public static Map<String, Object> toRow(DynamicObject object) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : object.getValues().entrySet()) {
            row.put(entry.getKey(), toValue(entry.getValue()));
        }
        return row;
    }

    private static Object toValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject item : (DynamicObjectCollection) value) {
                rows.add(toRow(item));
            }
            return rows;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value;
    }

    /** A data object of the given type from a stored row. */
    @SuppressWarnings("unchecked")
    public static DynamicObject fromRow(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject object = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            Object value = entry.getValue();
            IDataEntityProperty property = type.getProperty(entry.getKey());
            if (value instanceof List && (property instanceof EntryProp || isRowList((List<Object>) value))) {
                DynamicObjectCollection collection = object.getDynamicObjectCollection(entry.getKey());
                for (Object item : (List<Object>) value) {
                    collection.add(fromRow(collection.getDynamicObjectType(), (Map<String, Object>) item));
                }
            } else if (value instanceof Integer && "id".equals(entry.getKey())) {
                object.set(entry.getKey(), ((Integer) value).longValue());
            } else {
                object.set(entry.getKey(), value);
            }
        }
        return object;
    }

    private static boolean isRowList(List<Object> values) {
        return !values.isEmpty() && values.get(0) instanceof Map;
    }

    public static LocaleString locale(Object value) {
        if (value instanceof Map) {
            LocaleString text = new LocaleString();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                text.put(str(entry.getKey()), str(entry.getValue()));
            }
            return text;
        }
        return new LocaleString(str(value));
    }

    public static String str(Object value) {
        return value == null ? null : value.toString();
    }
}
