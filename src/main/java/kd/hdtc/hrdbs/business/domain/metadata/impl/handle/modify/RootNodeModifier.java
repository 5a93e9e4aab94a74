/*
 * Writes the request's base parameters onto the metadata being generated. Number, name, business
 * unit and ISV always go into the origin metadata map. Model type, root element key and name, and
 * root entity type are set only when the map has no parent id.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.Arrays;
import java.util.Map;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;

/**
 * 根节点：编码、名称、模型类型、业务单元、开发商写入元数据，编码和名称写入表单、实体、实体树的根元素；
 * 基础资料模型的根实体为 BaseEntity，其他为 BillEntity。所属应用由 AppCreateOn 写入。
 * 扩展（有 parentid）的模型类型和根元素继承自原表单，不改
 */
public class RootNodeModifier extends MetadataHandle {

    @Override
    public void handle() {
        MetadataContext metadataContext = getMetadataContext();
        BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
        Map<String, Object> originMetadataNodeMap = metadataContext.getOriginMetadataNodeMap();
        originMetadataNodeMap.put("number", baseParam.getMetadataNumber());
        originMetadataNodeMap.put("name", baseParam.getMetadataName());
        originMetadataNodeMap.put(MetaNodeConstants.BIZ_UNIT_ID_SYM, baseParam.getBizUnitId());
        originMetadataNodeMap.put("isv", metadataContext.getIsvId());
        // A parent id keeps the model type and root elements inherited from the parent form, so
        // the method stops here.
        if (originMetadataNodeMap.get("parentid") != null) {
            return;
        }
        originMetadataNodeMap.put("modeltype", baseParam.getModelType());
        MetadataSingleNode rootNode = metadataContext.getRootNode();
        // Form, entity and entity tree roots all get the metadata number as key and the metadata
        // name as name, so the three stay aligned.
        for (Map<String, Object> map : Arrays.asList(rootNode.getFormMetadataMap(), rootNode.getEntityMetadataMap(),
                rootNode.getEntityTreeMetadataMap())) {
            map.put(MetaNodeConstants.KEY, baseParam.getMetadataNumber());
            map.put(MetaNodeConstants.NAME, baseParam.getMetadataName());
        }
        // Only the base-data model constant gives BaseEntity. Any other model type, including
        // null, gives BillEntity.
        String entityType = MetaNodeConstants.BASE_FORM_MODEL.equals(baseParam.getModelType()) ? "BaseEntity" : "BillEntity";
        rootNode.getEntityMetadataMap().put(MetaNodeConstants.TYPE, entityType);
        // The entity tree stores the same type, but under TREE_TYPE instead of TYPE.
        rootNode.getEntityTreeMetadataMap().put(MetaNodeConstants.TREE_TYPE, entityType);
        // 根的key可能已变，后续按编码找父节点时要找得到
        metadataContext.getDesignMetadataParser().initKeyIdMap();
    }
}
