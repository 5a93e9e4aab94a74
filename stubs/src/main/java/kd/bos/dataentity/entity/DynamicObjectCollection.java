/* Stand-in for the host platform's dynamic object collection: the rows of an entry, as a list. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType dynamicObjectType;
    private final transient DynamicObject parent;

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, DynamicObject parent) {
        this.dynamicObjectType = dynamicObjectType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public DynamicObject getParent() {
        return parent;
    }

    /** Adds a new empty row of the entry type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(dynamicObjectType);
        add(row);
        return row;
    }
}
