/*
 * Appends a node's form element at top level of the formmeta list: the entry-control map for entry
 * nodes, the plain form map for all others.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.List;
import java.util.Map;

/**
 * 表单元数据节点（formmeta）
 */
public class FormMetadataNode extends MetadataNode {

    public FormMetadataNode(List<Map<String, Object>> nodeList) {
        super(nodeList);
    }

    @Override
    public void add(MetadataSingleNode singleNode) {
        // 分录节点在表单中是分录控件
        nodeList.add(singleNode.isEntry() ? singleNode.getEntryFormMetadataMap() : singleNode.getFormMetadataMap());
    }
}
