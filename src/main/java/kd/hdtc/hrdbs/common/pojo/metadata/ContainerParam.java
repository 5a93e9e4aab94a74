/*
 * Mutable bean describing one layout container: its number, name, type and parent, position,
 * collapse and visibility flags, extras for entry toolbars and attachments, and a map of
 * properties to write on the node. Booleans default to false and index to 0, so a bare instance is
 * visible, non-collapsible, at position 0, with update off. Only containerRuleMap starts non-null.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * 容器参数
 */
public class ContainerParam {

    private String number;
    private String name;
    private String type;
    private String parentNumber;
    /**
     * Primitive int; an unset index reads as 0, not as absent.
     */
    private int index;
    private boolean collapsible;
    private boolean invisible;
    /**
     * 只调整已有容器的父容器
     */
    private boolean update;
    /**
     * 分录工具栏是否增加增行、删行按钮
     */
    private boolean toolContainerAddButton;
    /**
     * 按钮编码前缀
     */
    private String location;
    /**
     * 分录编码
     */
    private String suffix;
    /**
     * The flag and the id are independent fields: setting the flag does not fill
     * attachmentEntityId, which stays null until set.
     */
    private boolean addAttachmentEntityId;
    private String attachmentEntityId;
    /**
     * Starts as an empty HashMap, and the getter returns this same instance.
     */
    private Map<String, Object> containerRuleMap = new HashMap<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isToolContainerAddButton() {
        return toolContainerAddButton;
    }

    public void setToolContainerAddButton(boolean toolContainerAddButton) {
        this.toolContainerAddButton = toolContainerAddButton;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isAddAttachmentEntityId() {
        return addAttachmentEntityId;
    }

    public void setAddAttachmentEntityId(boolean addAttachmentEntityId) {
        this.addAttachmentEntityId = addAttachmentEntityId;
    }

    public String getAttachmentEntityId() {
        return attachmentEntityId;
    }

    public void setAttachmentEntityId(String attachmentEntityId) {
        this.attachmentEntityId = attachmentEntityId;
    }

    public Map<String, Object> getContainerRuleMap() {
        return containerRuleMap;
    }

    /**
     * Accepts null, which replaces the empty default.
     */
    public void setContainerRuleMap(Map<String, Object> containerRuleMap) {
        this.containerRuleMap = containerRuleMap;
    }
}
