/*
 * For each top-level field, reads the entity named by the field's BaseEntity rule and uses that
 * entity's element keyed by the field type as the sample, stored in the entity sample map. It then
 * runs CurrentMetadataNodeLoader on the same thread context to fill the current nodes and table
 * names. Entries and entry fields get no samples here.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 加载参照实体：字段参照的实体（字段规则 BaseEntity，实体编码）中，以字段类型为key的字段即样例节点，
 * 新增字段复制它；再初始当前节点（已在中间表中的字段为已有节点）
 */
public class RefMetadataNodeLoader extends MetadataHandle {

    private final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    public void load() {
        MetadataContext metadataContext = getMetadataContext();
        for (FieldParam fieldParam : metadataContext.getMetadataGenParam().getFieldParamList()) {
            // The BaseEntity rule value is taken as the number of the entity to read.
            String entityNumber = (String) fieldParam.getFieldRuleMap().get(MetaNodeConstants.NODE_BASEENTITY);
            MetadataSingleNode singleNode = new DesignMetadataParser(metadataEntityService.getDesignMetadata(entityNumber))
                    .getSingleNode(fieldParam.getType());
            // Unlike the base template loader, vector fields are not exempt: any field being added
            // needs its sample.
            if (singleNode.getId() == null && fieldParam.isAdd()) {
                throw new HRDBSBizException("no field " + fieldParam.getType() + " in entity " + entityNumber);
            }
            metadataContext.getEntityObjNodeMap().put(fieldParam, new RefMetadataNode(fieldParam, null, singleNode));
        }
        new CurrentMetadataNodeLoader().load();
    }

    @Override
    public void handle() {
        load();
    }
}
