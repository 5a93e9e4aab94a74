/*
 * Fills in a newly added field's node from its request: name and rules through modifyFieldInfo,
 * the form index, and, for auto-named fields, a column name from getFieldName, which
 * MidTableGenerateConverter also uses.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 新字段的基本信息：名称、字段规则、序号；自动命名的字段生成列名
 */
public class FieldInfoConverter extends AbstractFieldConverter {

    @Override
    protected void doConvert(FieldParam fieldParam) {
        MetadataSingleNode singleNode = getRefMetadataNode(fieldParam).getMetadataSingleNode();
        singleNode.modifyFieldInfo(fieldParam);
        // The index may have been assigned by MetadataNodeHider when the request gave none.
        singleNode.getFormMetadataMap().put(MetaNodeConstants.INDEX, fieldParam.getIndex());
        if (fieldParam.isAutoGenFieldName()) {
            singleNode.getEntityMetadataMap().put(MetaNodeConstants.NODE_FIELDNAME, getFieldName(fieldParam.getNumber()));
        }
    }

    /**
     * 列名：平台开发商前缀 f，其他开发商 fk_，加字段编码，最长 FIELD_NAME_MAX_LENGTH
     */
    static String getFieldName(String number) {
        // A null or other ISV id never matches, so it gets the non-platform prefix. The comparison
        // ignores case.
        String prefix = MetaNodeConstants.ISV_KINGDEE.equalsIgnoreCase(MetadataContext.get().getIsvId())
                ? MetaNodeConstants.KINGDEE_FIELD_PREFIX : MetaNodeConstants.ISV_FIELD_PREFIX;
        String fieldName = prefix + number;
        // Longer names are cut, not rejected, so two long numbers with the same start can give the
        // same column name. NodeFileNameRepeatConverter resolves such clashes.
        return fieldName.length() > MetaNodeConstants.FIELD_NAME_MAX_LENGTH
                ? fieldName.substring(0, MetaNodeConstants.FIELD_NAME_MAX_LENGTH) : fieldName;
    }
}
