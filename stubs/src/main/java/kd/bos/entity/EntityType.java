/* Stand-in for the host platform's entity type: a dynamic object type stored in a table (its alias). */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {

    private final String alias;

    public EntityType(String name, String alias) {
        super(name);
        this.alias = alias;
        addProperty(new DynamicProperty("id", "fid"));
    }

    /** The table of the entity. */
    public String getAlias() {
        return alias;
    }
}
