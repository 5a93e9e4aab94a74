/*
 * Reads the current ISV id from ISVService and stores it in the context for later steps to stamp
 * or compare.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle;

import kd.bos.isv.ISVService;

/**
 * 初始化isv信息：当前开发商标识放入上下文
 */
public class IsvInfoHandle extends MetadataHandle {

    @Override
    public void handle() {
        getMetadataContext().setIsvId(ISVService.getISVInfo().getId());
    }
}
