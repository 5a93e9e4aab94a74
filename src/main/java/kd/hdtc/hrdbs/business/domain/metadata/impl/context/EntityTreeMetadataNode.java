/*
 * Adds a node's entity-tree map to the entitytree list. The map is nested under the Items of the
 * entry or sub-entry whose Id equals the node's ParentId; otherwise it goes at top level.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实体树元数据节点（entitytree）：分录字段放在所属分录的 Items 下
 */
public class EntityTreeMetadataNode extends MetadataNode {

    public EntityTreeMetadataNode(List<Map<String, Object>> nodeList) {
        super(nodeList);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void add(MetadataSingleNode singleNode) {
        Map<String, Object> treeMap = singleNode.getEntityTreeMetadataMap();
        Object parentId = treeMap.get("ParentId");
        // Only top-level elements are searched, and the first matching entry wins. A map with no
        // ParentId, or whose parent is not a top-level EntryEntity or SubEntryEntity, is appended
        // at top level. Example: ParentId "e1" with a top-level {Type: EntryEntity, Id: e1} puts
        // the map in that entry's Items, which is created if absent.
        for (Map<String, Object> item : nodeList) {
            boolean entry = "EntryEntity".equals(item.get("Type")) || "SubEntryEntity".equals(item.get("Type"));
            if (entry && parentId != null && parentId.equals(item.get("Id"))) {
                List<Map<String, Object>> items = (List<Map<String, Object>>) item.computeIfAbsent("Items",
                        k -> new ArrayList<Map<String, Object>>());
                items.add(treeMap);
                return;
            }
        }
        nodeList.add(treeMap);
    }
}
