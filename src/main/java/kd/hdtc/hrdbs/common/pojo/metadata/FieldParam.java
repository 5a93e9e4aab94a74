/*
 * Mutable bean describing one field node: identity, type, position, the container it sits in, add,
 * update and ignore flags, a handle type, a rule map, optional list settings and, for amount
 * fields, a link to a currency field. The currency link points to another FieldParam instance
 * rather than naming it by number.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;

/**
 * 字段参数。Context maps are keyed by the instance itself, so no equals/hashCode.
 */
public class FieldParam {

    private String number;
    private String name;
    /**
     * 字段类型，即样例节点的key；分录字段带 entry 后缀
     */
    private String type;
    /**
     * 为0时按列表顺序编号
     */
    private int index;
    private String containerNumber;
    /**
     * 指定的节点id，为空时使用生成的id
     */
    private String preferredId;
    /**
     * Both flags are plain booleans that default to false and are set independently of
     * nodeHandleTypeEnum.
     */
    private boolean add;
    private boolean update;
    /**
     * Boxed Boolean that starts at FALSE; the setter accepts null.
     */
    private Boolean vector = Boolean.FALSE;
    private boolean invisible;
    /**
     * 节点不满足生成条件时置为true
     */
    private boolean ignore;
    /**
     * 是否自动生成字段名，默认是
     */
    private boolean autoGenFieldName = true;
    /**
     * Null until set; there is no default handle type.
     */
    private NodeHandleTypeEnum nodeHandleTypeEnum;
    private Map<String, Object> fieldRuleMap = new HashMap<>();
    /**
     * 列表设置，为null时字段不进列表
     */
    private FieldListParam fieldListParam;
    /**
     * 金额字段的币别字段，须与字段列表中的为同一实例
     */
    private FieldParam currencyFieldParam;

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

    /**
     * A value such as "TextFieldentry" resolves through ListFieldTypeEnum.getFieldType to
     * TEXT_FIELD, the same constant as "TextField".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 0 is the sentinel for list-order numbering, so an explicit position must be non-zero to be
     * told apart.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getContainerNumber() {
        return containerNumber;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    public String getPreferredId() {
        return preferredId;
    }

    public void setPreferredId(String preferredId) {
        this.preferredId = preferredId;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * Can return null after setVector(null), and unboxing it in a condition would then throw
     * NullPointerException.
     */
    public Boolean getVector() {
        return vector;
    }

    public void setVector(Boolean vector) {
        this.vector = vector;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public boolean isAutoGenFieldName() {
        return autoGenFieldName;
    }

    public void setAutoGenFieldName(boolean autoGenFieldName) {
        this.autoGenFieldName = autoGenFieldName;
    }

    public NodeHandleTypeEnum getNodeHandleTypeEnum() {
        return nodeHandleTypeEnum;
    }

    public void setNodeHandleTypeEnum(NodeHandleTypeEnum nodeHandleTypeEnum) {
        this.nodeHandleTypeEnum = nodeHandleTypeEnum;
    }

    /**
     * Returns the live map, which starts empty.
     */
    public Map<String, Object> getFieldRuleMap() {
        return fieldRuleMap;
    }

    public void setFieldRuleMap(Map<String, Object> fieldRuleMap) {
        this.fieldRuleMap = fieldRuleMap;
    }

    public FieldListParam getFieldListParam() {
        return fieldListParam;
    }

    public void setFieldListParam(FieldListParam fieldListParam) {
        this.fieldListParam = fieldListParam;
    }

    public FieldParam getCurrencyFieldParam() {
        return currencyFieldParam;
    }

    /**
     * Stores the reference without copying, which keeps the same-instance link its field comment
     * requires.
     */
    public void setCurrencyFieldParam(FieldParam currencyFieldParam) {
        this.currencyFieldParam = currencyFieldParam;
    }
}
