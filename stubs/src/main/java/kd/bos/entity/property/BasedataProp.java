/*
 * Stand-in for the host platform's base-data property: refers to another entity, whose type is
 * resolved from the host's metadata when asked for.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.RuntimeMeta;

public class BasedataProp extends DynamicProperty {

    private final String baseEntity;

    public BasedataProp(String name, String alias, String baseEntity) {
        super(name, alias);
        this.baseEntity = baseEntity;
    }

    public IDataEntityType getComplexType() {
        return RuntimeMeta.typeOf(baseEntity);
    }
}
