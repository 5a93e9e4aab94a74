/*
 * Top-level request for generating or changing metadata. It bundles a BaseParam with every piece
 * to add: fields, entries, containers, plugins, buttons, operations, vectors, mobile layout
 * fields, button visibility, container property overrides, permission settings and optional list
 * settings. The operation type defaults to ADD. Getters return the stored collections, so callers
 * build a request by adding to them in place, and setters store whatever they receive, null
 * included.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;

/**
 * 元数据生成参数。Lists and maps start empty, never null.
 */
public class MetadataGenParam {

    /**
     * Null until set, unlike the collections, so a request built without it has no base settings.
     */
    private BaseParam baseParam;
    /**
     * Defaults to ADD, so only updates and deletes need to set it.
     */
    private MetadataOperateTypeEnum metadataOperateTypeEnum = MetadataOperateTypeEnum.ADD;
    /**
     * 其他信息，如 skipMetadataSave、mobile_layout_tpl_number、mobile_list_field_container
     */
    private Map<String, Object> otherInfo = new HashMap<>();
    /**
     * Top-level fields, apart from the fields each EntryParam carries in its own list.
     */
    private List<FieldParam> fieldParamList = new ArrayList<>();
    private List<EntryParam> entryParamList = new ArrayList<>();
    private List<ContainerParam> containerParamList = new ArrayList<>();
    private List<FormPluginParam> formPluginParamList = new ArrayList<>();
    private List<ButtonParam> buttonParamList = new ArrayList<>();
    private List<OperationParam> operationParamList = new ArrayList<>();
    private List<VectorParam> vectorParamList = new ArrayList<>();
    /**
     * Plain strings rather than FieldParam objects.
     */
    private List<String> mobileLayoutShowFieldList = new ArrayList<>();
    /**
     * 按钮key -> Visible
     */
    private Map<String, String> formShowBtnMap = new HashMap<>();
    /**
     * 容器key -> 要写入的属性
     */
    private Map<String, Map<String, Object>> containerHandleMap = new HashMap<>();
    /**
     * Both permission maps hold untyped Object values and start empty.
     */
    private Map<String, Object> permissionDimension = new HashMap<>();
    private Map<String, Object> permissionControl = new HashMap<>();
    /**
     * 列表参数，为null时不处理列表页面设置
     */
    private ListParam listParam;

    public BaseParam getBaseParam() {
        return baseParam;
    }

    /**
     * Stored by reference, so later edits to the BaseParam show through this request.
     */
    public void setBaseParam(BaseParam baseParam) {
        this.baseParam = baseParam;
    }

    public MetadataOperateTypeEnum getMetadataOperateTypeEnum() {
        return metadataOperateTypeEnum;
    }

    /**
     * Accepts null, which drops the ADD default.
     */
    public void setMetadataOperateTypeEnum(MetadataOperateTypeEnum metadataOperateTypeEnum) {
        this.metadataOperateTypeEnum = metadataOperateTypeEnum;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null, and throws
     * NullPointerException if setOtherInfo(null) was called.
     */
    public Object getOtherInfo(String key) {
        return otherInfo.get(key);
    }

    /**
     * Returns the live map, so callers add entries such as skipMetadataSave directly.
     */
    public Map<String, Object> getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(Map<String, Object> otherInfo) {
        // Replaces the map as a whole; the keyed getter then reads the new one.
        this.otherInfo = otherInfo;
    }

    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }

    public void setFieldParamList(List<FieldParam> fieldParamList) {
        this.fieldParamList = fieldParamList;
    }

    public List<EntryParam> getEntryParamList() {
        return entryParamList;
    }

    public void setEntryParamList(List<EntryParam> entryParamList) {
        this.entryParamList = entryParamList;
    }

    public List<ContainerParam> getContainerParamList() {
        return containerParamList;
    }

    public void setContainerParamList(List<ContainerParam> containerParamList) {
        this.containerParamList = containerParamList;
    }

    public List<FormPluginParam> getFormPluginParamList() {
        return formPluginParamList;
    }

    public void setFormPluginParamList(List<FormPluginParam> formPluginParamList) {
        this.formPluginParamList = formPluginParamList;
    }

    public List<ButtonParam> getButtonParamList() {
        return buttonParamList;
    }

    public void setButtonParamList(List<ButtonParam> buttonParamList) {
        this.buttonParamList = buttonParamList;
    }

    public List<OperationParam> getOperationParamList() {
        return operationParamList;
    }

    public void setOperationParamList(List<OperationParam> operationParamList) {
        this.operationParamList = operationParamList;
    }

    public List<VectorParam> getVectorParamList() {
        return vectorParamList;
    }

    public void setVectorParamList(List<VectorParam> vectorParamList) {
        this.vectorParamList = vectorParamList;
    }

    public List<String> getMobileLayoutShowFieldList() {
        return mobileLayoutShowFieldList;
    }

    public void setMobileLayoutShowFieldList(List<String> mobileLayoutShowFieldList) {
        this.mobileLayoutShowFieldList = mobileLayoutShowFieldList;
    }

    public Map<String, String> getFormShowBtnMap() {
        return formShowBtnMap;
    }

    public void setFormShowBtnMap(Map<String, String> formShowBtnMap) {
        this.formShowBtnMap = formShowBtnMap;
    }

    /**
     * Neither the outer map nor the inner maps are copied on return, so edits to an inner map
     * change the request.
     */
    public Map<String, Map<String, Object>> getContainerHandleMap() {
        return containerHandleMap;
    }

    public void setContainerHandleMap(Map<String, Map<String, Object>> containerHandleMap) {
        this.containerHandleMap = containerHandleMap;
    }

    public Map<String, Object> getPermissionDimension() {
        return permissionDimension;
    }

    public void setPermissionDimension(Map<String, Object> permissionDimension) {
        this.permissionDimension = permissionDimension;
    }

    public Map<String, Object> getPermissionControl() {
        return permissionControl;
    }

    public void setPermissionControl(Map<String, Object> permissionControl) {
        this.permissionControl = permissionControl;
    }

    /**
     * May be null, so check it before calling its getters.
     */
    public ListParam getListParam() {
        return listParam;
    }

    public void setListParam(ListParam listParam) {
        this.listParam = listParam;
    }
}
