/*
 * Pairs a logic key with a time constraint mode for a timeline configuration; both are unvalidated
 * strings that stay null until their setters are called.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 时间轴配置参数
 */
public class TimeLineConfigParam {

    private String logicKey;
    private String timeConstraintMode;

    public String getLogicKey() {
        return logicKey;
    }

    public void setLogicKey(String logicKey) {
        this.logicKey = logicKey;
    }

    public String getTimeConstraintMode() {
        return timeConstraintMode;
    }

    public void setTimeConstraintMode(String timeConstraintMode) {
        this.timeConstraintMode = timeConstraintMode;
    }
}
