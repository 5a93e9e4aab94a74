/*
 * After conversion, adds one list column for each top-level field that is being added and is not
 * ignored. The single node is read from the current node map; entry fields get no column here.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.ListMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 转换后新增节点：新加入的字段各加一个列表列，列名取转换后的字段名称
 */
public class MetadataAfterConvertAddOn extends MetadataHandle {

    @Override
    public void handle() {
        MetadataContext metadataContext = getMetadataContext();
        ListMetadataNode listMetadataNode = metadataContext.getListMetadataNode();
        for (FieldParam fieldParam : metadataContext.getMetadataGenParam().getFieldParamList()) {
            if (fieldParam.isAdd() && !fieldParam.isIgnore()) {
                // For a new field CurrentMetadataNodeLoader stores no node, so an earlier step has
                // to set one with setMetadataSingleNode; otherwise add receives null.
                listMetadataNode.add(metadataContext.getCurrentNodeMap().get(fieldParam).getMetadataSingleNode());
            }
        }
    }
}
