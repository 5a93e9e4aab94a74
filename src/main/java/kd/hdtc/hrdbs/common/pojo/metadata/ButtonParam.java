/*
 * Describes one button to place on a form or list: its identity, type, the parent it sits under,
 * the operation it triggers, its position and colours, and an optional style map. All fields start
 * null, false or zero. The style map is the only collection and is left null by default.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.Map;

/**
 * 按钮参数
 */
public class ButtonParam {

    private String number;
    private String name;
    private String type;
    private String parentNumber;
    private String operationKey;
    private String operationType;
    /**
     * Primitive int, so a button whose index is never set gets 0.
     */
    private int index;
    private String backColor;
    private String foreColor;
    /**
     * Stored as text rather than a boolean, so it stays null when unset instead of defaulting to
     * false.
     */
    private String visible;
    /**
     * 列表按钮样式，为null时不设置
     */
    private Map<String, Object> style;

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

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public Map<String, Object> getStyle() {
        return style;
    }

    /**
     * Stores the map reference without copying, so later edits to the caller's map show through.
     */
    public void setStyle(Map<String, Object> style) {
        this.style = style;
    }
}
