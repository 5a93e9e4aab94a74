/*
 * One column in a merge group, given by field number, name and type, which are strings that stay
 * null until set. Its place in the group decides whether it names the group.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 合并列参数
 */
public class MergeListColumnParam {

    private String fieldNumber;
    private String fieldName;
    private String type;

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
