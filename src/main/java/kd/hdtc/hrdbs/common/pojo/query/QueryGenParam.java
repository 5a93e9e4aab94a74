/*
 * Gathers what a query configuration generator needs: the query's number, app id and unit, the
 * main entity, the joined sub-entities and the fields to select. Each QueryEntity carries its own
 * join conditions to the main entity, and each QueryField names the entity it comes from, so
 * fields can be drawn from the main entity or any sub-entity. Both lists start empty; the main
 * entity stays null until set.
 */
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询配置生成参数
 */
public class QueryGenParam {

    private String number;
    private String appId;
    private String unit;
    private QueryEntity mainEntity;
    private List<QueryEntity> subQueryEntityList = new ArrayList<>();
    /**
     * 查询字段：字段编码与所属实体编码
     */
    private List<QueryField> queryFieldList = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public QueryEntity getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(QueryEntity mainEntity) {
        this.mainEntity = mainEntity;
    }

    public List<QueryEntity> getSubQueryEntityList() {
        return subQueryEntityList;
    }

    public void setSubQueryEntityList(List<QueryEntity> subQueryEntityList) {
        this.subQueryEntityList = subQueryEntityList;
    }

    public List<QueryField> getQueryFieldList() {
        return queryFieldList;
    }

    public void setQueryFieldList(List<QueryField> queryFieldList) {
        this.queryFieldList = queryFieldList;
    }
}
