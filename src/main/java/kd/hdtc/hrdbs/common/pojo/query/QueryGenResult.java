/*
 * Reports what a query configuration generation produced: the number and id of the extended query,
 * the base query id, and the app and extension app the query belongs to. getRealAppId picks which
 * of the two app ids applies.
 */
package kd.hdtc.hrdbs.common.pojo.query;

/**
 * 查询配置生成结果
 */
public class QueryGenResult {

    private String extQueryNumber;
    private String extQueryId;
    private String queryId;
    private String appId;
    /**
     * 扩展应用id，非原厂ISV时设置
     */
    private String extAppId;
    private String extAppNumber;

    public String getExtQueryNumber() {
        return extQueryNumber;
    }

    public void setExtQueryNumber(String extQueryNumber) {
        this.extQueryNumber = extQueryNumber;
    }

    public String getExtQueryId() {
        return extQueryId;
    }

    public void setExtQueryId(String extQueryId) {
        this.extQueryId = extQueryId;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getExtAppId() {
        return extAppId;
    }

    public void setExtAppId(String extAppId) {
        this.extAppId = extAppId;
    }

    public String getExtAppNumber() {
        return extAppNumber;
    }

    public void setExtAppNumber(String extAppNumber) {
        this.extAppNumber = extAppNumber;
    }

    /**
     * The extension app id when one was set, else the app id.
     */
    public String getRealAppId() {
        // Only a null extAppId falls back to appId; for example extAppId null with appId "A1"
        // gives "A1", while extAppId "X1" gives "X1" whatever appId holds.
        return extAppId != null ? extAppId : appId;
    }
}
