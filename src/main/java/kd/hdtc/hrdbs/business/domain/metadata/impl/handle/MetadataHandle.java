/*
 * Base for pipeline steps: each subclass implements handle and reads shared state through the
 * thread-bound context from MetadataContext.get().
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;

/**
 * 元数据处理步骤：都作用在当前线程的元数据生成上下文上
 */
public abstract class MetadataHandle {

    public abstract void handle();

    protected MetadataContext getMetadataContext() {
        return MetadataContext.get();
    }
}
