/*
 * Overrides MetadataAddOn's per-field step for extensions: it finds the entity element whose id
 * equals the new field's entity parent id in the current entity list. Only when that entity is
 * flagged inherited, and the field type does not start with the multi-select base data prefix,
 * does it add the split table to the entity and set the field's suffix to Z.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.Map;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 扩展元数据的新增节点：新字段所属实体继承自原表单（不是扩展自己的）时，字段放入该实体的分表 Z
 * （字段实体元素 Suffix = Z），实体没有该分表时加上；多选基础资料字段有自己的附表，不放入分表
 */
public class ExtMetadataAddOn extends MetadataAddOn {

    @Override
    protected void modifyFieldOther(MetadataSingleNode newNode, FieldParam fieldParam) {
        Map<String, Object> fieldEntity = newNode.getEntityMetadataMap();
        Map<String, Object> entity = getMetadataContext().getDesignMetadataParser().getEntityMetadata().stream()
                .filter(item -> item.get(MetaNodeConstants.ID).equals(fieldEntity.get(MetaNodeConstants.PARENT_ID)))
                .findFirst().orElse(null);
        // Three early exits: no parent entity found, a parent created by the extension itself, or
        // a multi-select base data field (matched by type prefix).
        if (entity == null || !Boolean.TRUE.equals(entity.get(MetaNodeConstants.INHERIT))
                || fieldParam.getType().startsWith(MetaNodeConstants.MUL_BASE_DATA_FIELD)) {
            return;
        }
        addSplitTable(entity);
        fieldEntity.put(MetaNodeConstants.SUFFIX, MetaNodeConstants.SUFFIX_Z);
    }
}
