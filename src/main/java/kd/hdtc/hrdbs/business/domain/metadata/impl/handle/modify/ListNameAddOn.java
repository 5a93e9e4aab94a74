/*
 * Renames the list's root element to the requested metadata name, except for extensions, which
 * have a parentid in the origin map.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

/**
 * 列表名称：列表根元素的名称为表单名称
 */
public class ListNameAddOn extends MetadataHandle {

    @Override
    public void handle() {
        // 扩展的列表在继承的根元素上，不改
        if (getMetadataContext().getOriginMetadataNodeMap().get("parentid") != null) {
            return;
        }
        getMetadataContext().getListMetadataNode().modifyRootName(
                getMetadataContext().getMetadataGenParam().getBaseParam().getMetadataName());
    }
}
