/*
 * Links an amount field to its currency field. When the amount field names a currency field whose
 * metadata node can be found, the currency node's id is stored under "CurrencyFieldId" in the
 * amount field's entity metadata map. Conversion is requested only for fields being added or
 * updated.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

public class AmountFieldConverter extends AbstractFieldConverter {

    @Override
    protected void doConvert(FieldParam fieldParam) {
        // If there is no currency field, or no node is found for it, the method returns without
        // writing anything.
        if (fieldParam.getCurrencyFieldParam() == null) {
            return;
        }
        RefMetadataNode refMetadataNode = this.getRefMetadataNode(fieldParam.getCurrencyFieldParam());
        if (refMetadataNode == null) {
            return;
        }
        RefMetadataNode currentNode = this.getRefMetadataNode(fieldParam);
        String id = refMetadataNode.getMetadataSingleNode().getId();
        currentNode.getMetadataSingleNode()
            .getEntityMetadataMap()
            .put("CurrencyFieldId", id);
    }

    @Override
    protected boolean isNeedConvert(FieldParam fieldParam) {
        return fieldParam.isAdd() || fieldParam.isUpdate();
    }
}
