/* Stand-in for the host platform's root entity of an entity's metadata, with its number and name field ids. */
package kd.bos.metadata.entity;

import java.util.Map;

public class MainEntity extends EntityItem<MainEntity> {

    private final Map<String, Object> item;

    public MainEntity(Map<String, Object> item) {
        super(item);
        this.item = item;
    }

    public String getNumberFieldId() {
        return (String) item.get("NumberFieldId");
    }

    public String getNameFieldId() {
        return (String) item.get("NameFieldId");
    }

    protected Map<String, Object> getItem() {
        return item;
    }
}
