/*
 * Carries the outcome of one metadata generation step: a success flag, messages, an error code,
 * collected throwables, and the version, id and number of the entity produced. The static
 * success() factory starts a result as successful, and later steps can clear the flag and add
 * messages or throwables. Both lists start empty, so steps can append to them without a null
 * check.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据生成结果
 */
public class MetadataGenResult {

    private boolean success;
    /**
     * Returned by reference from getMsgList(), so callers append messages straight into this list.
     */
    private List<String> msgList = new ArrayList<>();
    /**
     * Stays 0 when no step sets an error code.
     */
    private int errorCode;
    /**
     * 异常信息，不参与JSON输出
     */
    private List<Throwable> throwableList = new ArrayList<>();
    private String versionNumber;
    private String entityId;
    private String entityNumber;

    /**
     * A result that counts as successful until a step marks it failed.
     */
    public static MetadataGenResult success() {
        MetadataGenResult result = new MetadataGenResult();
        result.setSuccess(true);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<String> msgList) {
        this.msgList = msgList;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * ArrayList accepts null, so a null throwable is stored as a null element.
     */
    public void putThrowable(Throwable throwable) {
        throwableList.add(throwable);
    }

    @JSONField(serialize = false)
    public List<Throwable> getThrowableList() {
        return throwableList;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
