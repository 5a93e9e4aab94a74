/*
 * Describes one vector icon to be generated: its number, name, type, the container it is placed
 * in, its font class, a position index and extra rule settings. It only holds values; no method
 * validates or derives anything.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * 矢量图标参数
 */
public class VectorParam {

    private String number;
    private String name;
    private String type;
    private String containerNumber;
    private String fontClass;
    /**
     * An int, so an index that is never set reads as 0 rather than null.
     */
    private int index;
    /**
     * Starts empty, so extra rule entries can be put directly through getVectorRuleMap().
     */
    private Map<String, Object> vectorRuleMap = new HashMap<>();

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

    public String getContainerNumber() {
        return containerNumber;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    public String getFontClass() {
        return fontClass;
    }

    public void setFontClass(String fontClass) {
        this.fontClass = fontClass;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Map<String, Object> getVectorRuleMap() {
        return vectorRuleMap;
    }

    public void setVectorRuleMap(Map<String, Object> vectorRuleMap) {
        this.vectorRuleMap = vectorRuleMap;
    }
}
