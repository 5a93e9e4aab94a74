/*
 * Names one entity taking part in a generated query by number and display name, and lists the
 * conditions that join it to the main entity.
 */
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询实体
 */
public class QueryEntity {

    private String number;
    private String name;
    /**
     * 与主实体的关联条件，每项为 {parentField, conditionField, childField}
     */
    private List<Map<String, Object>> relationConditionList = new ArrayList<>();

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

    public List<Map<String, Object>> getRelationConditionList() {
        return relationConditionList;
    }

    /**
     * Replaces the list reference, so passing null makes the getter return null instead of the
     * empty default.
     */
    public void setRelationConditionList(List<Map<String, Object>> relationConditionList) {
        this.relationConditionList = relationConditionList;
    }
}
