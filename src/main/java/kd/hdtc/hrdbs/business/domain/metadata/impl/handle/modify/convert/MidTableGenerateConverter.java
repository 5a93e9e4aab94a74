/*
 * Finishes each added, non-ignored top-level field copy for middle-table generation. It writes the
 * optional name to all three node maps, sets the form index, and generates a column name when the
 * copy has none. Entry field params are not visited.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import java.util.Arrays;
import java.util.Map;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 中间表字段粗转：新加入的字段是参照字段的副本（id、编码、父节点已由新增写入），再写入请求的名称（有时）
 * 和序号；副本没有列名时按编码生成。列名可能重复，由 NodeFileNameRepeatConverter 处理
 */
public class MidTableGenerateConverter extends MetadataHandle {

    @Override
    public void handle() {
        for (FieldParam fieldParam : getMetadataContext().getMetadataGenParam().getFieldParamList()) {
            if (!fieldParam.isAdd() || fieldParam.isIgnore()) {
                continue;
            }
            // Each added field must have a current node with a metadata node here.
            MetadataSingleNode singleNode = getMetadataContext().getCurrentNodeMap().get(fieldParam).getMetadataSingleNode();
            Map<String, Object> entityMap = singleNode.getEntityMetadataMap();
            // An empty name keeps the name copied from the referenced field.
            if (StringUtils.isNotEmpty(fieldParam.getName())) {
                for (Map<String, Object> map : Arrays.asList(singleNode.getFormMetadataMap(), entityMap, singleNode.getEntityTreeMetadataMap())) {
                    map.put(MetaNodeConstants.NAME, fieldParam.getName());
                }
            }
            singleNode.getFormMetadataMap().put(MetaNodeConstants.INDEX, fieldParam.getIndex());
            // A column name already on the copy is kept. Only an empty one gets prefix plus
            // number.
            if (StringUtils.isEmpty((String) entityMap.get(MetaNodeConstants.NODE_FIELDNAME))) {
                entityMap.put(MetaNodeConstants.NODE_FIELDNAME, FieldInfoConverter.getFieldName(fieldParam.getNumber()));
            }
        }
    }
}
