/* Stand-in for the host platform's multi-select base-data property: refers to another entity. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.RuntimeMeta;

public class MulBasedataProp extends DynamicProperty {

    private final String baseEntity;

    public MulBasedataProp(String name, String alias, String baseEntity) {
        super(name, alias);
        this.baseEntity = baseEntity;
    }

    public IDataEntityType getComplexType() {
        return RuntimeMeta.typeOf(baseEntity);
    }
}
