/*
 * Gives multi-value fields their own table name. For fields whose name is generated automatically
 * and whose type is in the listed set, it asks the field's metadata node to add a mul base data
 * table name. The listed set covers multi-select base data, person, employee, position and admin
 * org fields, plus attachment fields.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

public class MulBaseDataTableNameConverter extends AbstractFieldConverter {
    @Override
    public void doConvert(FieldParam fieldParam) {
        // Only automatically generated field names are handled; any other field returns unchanged.
        if (!fieldParam.isAutoGenFieldName()) {
            return;
        }
        // Types are compared ignoring case, so "mulbasedatafield" also matches. Each base type is
        // listed again with an "entry" suffix, because only exact names in this list match.
        if ("MulBasedataField".equalsIgnoreCase(fieldParam.getType()) || "MulHisModelBasedataField".equalsIgnoreCase(
            fieldParam.getType()) || "MulHisModelBasedataFieldentry".equalsIgnoreCase(fieldParam.getType())
            || "MulPersonField".equalsIgnoreCase(fieldParam.getType()) || "MulPersonFieldentry".equalsIgnoreCase(
            fieldParam.getType()) || "AttachmentField".equalsIgnoreCase(fieldParam.getType())
            || "AttachmentFieldentry".equalsIgnoreCase(fieldParam.getType())
            || "MulEmployeeField".equalsIgnoreCase(fieldParam.getType())
            || "MulEmployeeFieldentry".equalsIgnoreCase(fieldParam.getType())
            || "HRMulPositionField".equalsIgnoreCase(fieldParam.getType())
            || "HRMulPositionFieldentry".equalsIgnoreCase(fieldParam.getType())
            || "HRMulAdminOrgField".equalsIgnoreCase(fieldParam.getType()) || "mulhismodeldbfield".equalsIgnoreCase(
            fieldParam.getType()) || "mulhismodeldbfieldentry".equalsIgnoreCase(fieldParam.getType())
            || "HRMulAdminOrgFieldentry".equalsIgnoreCase(fieldParam.getType())
            || "MulBasedataFieldentry".equalsIgnoreCase(fieldParam.getType())) {
            RefMetadataNode refMetadataNode = this.getRefMetadataNode(fieldParam);
            refMetadataNode.getMetadataSingleNode().addMulBaseDataTableName();
        }
    }
}
