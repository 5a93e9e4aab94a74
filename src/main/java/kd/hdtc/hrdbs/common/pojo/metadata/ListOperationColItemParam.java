/*
 * Plain holder of six strings, all null until set. Three describe the parent the item belongs to
 * (key, id, type), two describe the operation (key, name), and one gives the item's own type.
 * There is no validation and no default, so a caller must fill what the consumer reads.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 列表操作列项参数
 */
public class ListOperationColItemParam {

    private String parentKey;
    private String parentId;
    private String parentType;
    private String operationKey;
    private String operationName;
    /**
     * Separate from parentType; both are free text.
     */
    private String type;

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
