/* Stand-in for the host platform's entity item: one node (entity, entry or field) of an entity's metadata. */
package kd.bos.metadata.entity;

import java.util.Map;

public class EntityItem<T> {

    private final Map<String, Object> item;

    public EntityItem(Map<String, Object> item) {
        this.item = item;
    }

    public String getId() {
        return (String) item.get("Id");
    }

    public String getKey() {
        return (String) item.get("Key");
    }

    public String getType() {
        return (String) item.get("_Type_");
    }
}
