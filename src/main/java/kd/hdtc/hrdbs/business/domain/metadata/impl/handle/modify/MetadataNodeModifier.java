/*
 * Applies update requests to fields and entry fields that already exist in the metadata, changing
 * their nodes in place without adding any node.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import java.util.stream.Stream;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

/**
 * 修改节点：标记修改（update）的已有字段和分录字段原地改名称、字段规则和可见性，不新增节点
 */
public class MetadataNodeModifier extends MetadataHandle {

    @Override
    public void handle() {
        MetadataContext metadataContext = getMetadataContext();
        Stream.concat(metadataContext.getCurrentNodeMap().values().stream(), metadataContext.getCurrentEntryEntityNodeMap().values().stream())
                .filter(node -> node.getMetadataSingleNode() != null && node.getFieldParam().isUpdate())
                .forEach(node -> {
                    MetadataSingleNode singleNode = node.getMetadataSingleNode();
                    singleNode.modifyFieldInfo(node.getFieldParam());
                    // Visibility is always written from the request, so an update with invisible
                    // false shows a field that was hidden before.
                    singleNode.getFormMetadataMap().put(MetaNodeConstants.INVISIBLE, node.getFieldParam().isInvisible());
                });
    }
}
