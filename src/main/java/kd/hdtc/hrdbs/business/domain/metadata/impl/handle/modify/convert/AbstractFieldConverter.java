/*
 * Base for per-field conversions. convert runs the subclass's doConvert only when isNeedConvert
 * accepts the field.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 字段转换器
 */
public abstract class AbstractFieldConverter {

    public void convert(FieldParam fieldParam) {
        if (isNeedConvert(fieldParam)) {
            doConvert(fieldParam);
        }
    }

    protected abstract void doConvert(FieldParam fieldParam);

    /**
     * 默认只转换本次新加入元数据的字段
     */
    protected boolean isNeedConvert(FieldParam fieldParam) {
        return fieldParam.isAdd() && !fieldParam.isIgnore();
    }

    /**
     * 字段参数的当前节点：字段或分录字段
     */
    protected RefMetadataNode getRefMetadataNode(FieldParam fieldParam) {
        MetadataContext metadataContext = MetadataContext.get();
        RefMetadataNode refMetadataNode = metadataContext.getCurrentNodeMap().get(fieldParam);
        // Looks in the field node map first, then in the entry field node map. The result is null
        // when the param is in neither. It uses MetadataContext.get(), so a context must be
        // current during conversion.
        return refMetadataNode != null ? refMetadataNode : metadataContext.getCurrentEntryEntityNodeMap().get(fieldParam);
    }
}
