/*
 * Mutable bean carrying the top-level settings of one metadata generation request, held as
 * MetadataGenParam.baseParam: what to generate, number and name, model type, the ids it builds on,
 * application and business unit, table naming and root-node rules. Nothing is checked here. Only
 * autoGenTableName (true) and otherRuleMap (empty HashMap) start non-null, and the getters hand
 * back the stored references.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;

/**
 * 元数据基础参数
 */
public class BaseParam {

    /**
     * 生成类型，为空时生成中间表
     */
    private MetadataGenTypeEnum type;
    /**
     * Number of the metadata, stored exactly as given, with no trimming or format check.
     */
    private String metadataNumber;
    private String metadataName;
    /**
     * 模型类型，如 BillFormModel、BaseFormModel
     */
    private String modelType;
    /**
     * 扩展、布局、中间表所依据的元数据id
     */
    private String parentId;
    private String entityId;
    /**
     * 应用编码
     */
    private String appId;
    private String bizUnitId;
    /**
     * 未指定表名时是否按编码生成表名，默认是
     */
    private boolean autoGenTableName = true;
    /**
     * Null by default, which is the unspecified case that the autoGenTableName comment covers.
     */
    private String tableName;
    private TimeLineConfigParam timeLineConfigParam;
    /**
     * 写入实体根节点的属性
     */
    private Map<String, Object> otherRuleMap = new HashMap<>();

    public MetadataGenTypeEnum getType() {
        return type;
    }

    public void setType(MetadataGenTypeEnum type) {
        this.type = type;
    }

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public void setMetadataNumber(String metadataNumber) {
        this.metadataNumber = metadataNumber;
    }

    public String getMetadataName() {
        return metadataName;
    }

    public void setMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBizUnitId() {
        return bizUnitId;
    }

    public void setBizUnitId(String bizUnitId) {
        this.bizUnitId = bizUnitId;
    }

    public boolean isAutoGenTableName() {
        return autoGenTableName;
    }

    public void setAutoGenTableName(boolean autoGenTableName) {
        this.autoGenTableName = autoGenTableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public TimeLineConfigParam getTimeLineConfigParam() {
        return timeLineConfigParam;
    }

    public void setTimeLineConfigParam(TimeLineConfigParam timeLineConfigParam) {
        this.timeLineConfigParam = timeLineConfigParam;
    }

    /**
     * Returns the live map, so entries put through it become part of this param without a setter
     * call.
     */
    public Map<String, Object> getOtherRuleMap() {
        return otherRuleMap;
    }

    /**
     * Stores the argument as is, so null replaces the empty default and later reads of the map get
     * null.
     */
    public void setOtherRuleMap(Map<String, Object> otherRuleMap) {
        this.otherRuleMap = otherRuleMap;
    }
}
