/*
 * Stand-in for the host platform's dynamic object: a data object of a dynamic object type whose
 * values are kept in a map. Any property may be set; an entry property that has no value yet gives
 * an empty collection of its entry type.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;

public class DynamicObject {

    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        if (!values.containsKey(name) && dataEntityType != null
                && dataEntityType.getProperty(name) instanceof EntryProp) {
            return getDynamicObjectCollection(name);
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        IDataEntityProperty property = dataEntityType == null ? null : dataEntityType.getProperty(name);
        DynamicObjectType itemType = property instanceof EntryProp ? ((EntryProp) property).getItemType()
                : new EntityType(name, null);
        DynamicObjectCollection collection = new DynamicObjectCollection(itemType, this);
        values.put(name, collection);
        return collection;
    }

    /** Stand-in only: the stored values, in the order they were set. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return (dataEntityType == null ? "" : dataEntityType.getName()) + values;
    }
}
