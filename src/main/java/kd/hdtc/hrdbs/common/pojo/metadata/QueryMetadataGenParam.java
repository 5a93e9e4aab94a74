/*
 * Carries the two inputs of a metadata query, the current business app number and the current unit
 * id, as plain strings with no validation; both stay null until set.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 查询元数据生成参数
 */
public class QueryMetadataGenParam {

    private String currentBizAppNumber;
    private String currentUnitId;

    public String getCurrentBizAppNumber() {
        return currentBizAppNumber;
    }

    public void setCurrentBizAppNumber(String currentBizAppNumber) {
        this.currentBizAppNumber = currentBizAppNumber;
    }

    public String getCurrentUnitId() {
        return currentUnitId;
    }

    public void setCurrentUnitId(String currentUnitId) {
        this.currentUnitId = currentUnitId;
    }
}
