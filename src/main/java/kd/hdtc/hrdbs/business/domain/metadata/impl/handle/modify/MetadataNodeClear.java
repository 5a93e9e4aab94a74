/*
 * Removes the direct children of the root entity whose keys are not among the request's top-level
 * field numbers, leaving EntryEntity elements alone. Elements are removed by id from the form,
 * entity and entity-tree lists, and list columns by field key. An empty field list removes every
 * non-entry child of the root.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 清理未保留下来的节点：主实体下编码不在请求字段中的字段（分录不动），从表单、实体、实体树和列表列中去掉
 */
public class MetadataNodeClear extends MetadataHandle {

    @Override
    public void handle() {
        DesignMetadataParser parser = getMetadataContext().getDesignMetadataParser();
        Set<String> keptNumbers = getMetadataContext().getMetadataGenParam().getFieldParamList().stream()
                .map(FieldParam::getNumber).collect(Collectors.toSet());
        List<Map<String, Object>> entityItems = parser.getEntityMetadata();
        // The first entity element is taken as the root.
        Object rootId = entityItems.get(0).get(MetaNodeConstants.ID);
        // Only direct children of the root are checked, so fields inside an entry stay. Example:
        // request fields {a, b} with root children a, b, c and entry e removes only c.
        List<Map<String, Object>> removed = entityItems.stream()
                .filter(item -> rootId.equals(item.get(MetaNodeConstants.PARENT_ID)) && !keptNumbers.contains(item.get(MetaNodeConstants.KEY))
                        && !MetaNodeConstants.ENTRY_ENTITY.equals(item.get(MetaNodeConstants.TYPE)))
                .collect(Collectors.toList());
        Set<Object> ids = removed.stream().map(item -> item.get(MetaNodeConstants.ID)).collect(Collectors.toSet());
        Set<Object> keys = removed.stream().map(item -> item.get(MetaNodeConstants.KEY)).collect(Collectors.toSet());
        for (List<Map<String, Object>> items : Arrays.asList(parser.getFormMetadata(), entityItems, parser.getEntityTreeMetadata())) {
            items.removeIf(item -> ids.contains(item.get(MetaNodeConstants.ID)));
        }
        // List columns name their field by key, not by id, so they are matched against the removed
        // keys.
        parser.getListMetadata().removeIf(item -> keys.contains(item.get(MetaNodeConstants.NODE_LIST_FIELD_ID)));
    }
}
