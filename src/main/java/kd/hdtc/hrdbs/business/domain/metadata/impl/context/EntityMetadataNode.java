/*
 * Appends each single node's entity-metadata map to the end of the entitymeta list, at top level
 * with no nesting.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.List;
import java.util.Map;

/**
 * 实体元数据节点（entitymeta）
 */
public class EntityMetadataNode extends MetadataNode {

    public EntityMetadataNode(List<Map<String, Object>> nodeList) {
        super(nodeList);
    }

    @Override
    public void add(MetadataSingleNode singleNode) {
        nodeList.add(singleNode.getEntityMetadataMap());
    }
}
