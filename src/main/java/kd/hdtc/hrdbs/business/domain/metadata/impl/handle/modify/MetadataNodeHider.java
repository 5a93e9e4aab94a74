/*
 * Marks existing fields and entry fields whose request says DELETE as invisible on the form, then
 * gives new fields that came without an index an index after the existing fields. The first pass
 * reads the context's current node maps. The second pass reads the design parser's entity and form
 * item lists and writes the new indexes back into the request's field params, where
 * FieldInfoConverter later reads them through getIndex.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 隐藏节点：标记删除（DELETE）的已有字段在表单上隐藏（逻辑删除）。
 * 设置索引：已有字段时，未指定序号的新字段排在已有字段的最大序号之后
 */
public class MetadataNodeHider extends MetadataHandle {

    @Override
    public void handle() {
        MetadataContext metadataContext = getMetadataContext();
        // Only nodes that already have a metadata node are hidden, and the field stays in the
        // metadata, so this is a logical delete.
        Stream.concat(metadataContext.getCurrentNodeMap().values().stream(), metadataContext.getCurrentEntryEntityNodeMap().values().stream())
                .filter(node -> node.getMetadataSingleNode() != null
                        && node.getFieldParam().getNodeHandleTypeEnum() == NodeHandleTypeEnum.DELETE)
                .forEach(node -> node.getMetadataSingleNode().getFormMetadataMap().put(MetaNodeConstants.INVISIBLE, Boolean.TRUE));

        DesignMetadataParser parser = metadataContext.getDesignMetadataParser();
        List<Map<String, Object>> entityItems = parser.getEntityMetadata();
        // Skips the first entity item, so its id is not counted among the field ids.
        Set<Object> fieldIds = entityItems.stream().skip(1).map(item -> item.get(MetaNodeConstants.ID)).collect(Collectors.toSet());
        // Takes the highest numeric form index among field items, e.g. indexes 3, 7 and one
        // missing give 7.
        int maxIndex = parser.getFormMetadata().stream()
                .filter(item -> fieldIds.contains(item.get(MetaNodeConstants.ID)) && item.get(MetaNodeConstants.INDEX) instanceof Number)
                .mapToInt(item -> ((Number) item.get(MetaNodeConstants.INDEX)).intValue()).max().orElse(0);
        // With no numbered existing field the maximum is 0, and new fields keep index 0.
        if (maxIndex == 0) {
            return;
        }
        for (FieldParam fieldParam : metadataContext.getMetadataGenParam().getFieldParamList()) {
            if (fieldParam.isAdd() && fieldParam.getIndex() == 0
                    && metadataContext.getCurrentNodeMap().get(fieldParam).getMetadataSingleNode() == null) {
                // Continuing from 7, two such fields get 8 and 9 in list order.
                fieldParam.setIndex(++maxIndex);
            }
        }
    }
}
