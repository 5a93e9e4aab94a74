/*
 * Turns a QueryGenParam into a cts_querydynsource data object loaded into the view bound to the
 * current QueryContext. build takes the view and request from the context, creates an empty data
 * object and calls the subclass's doBuild. doBuild may set an id, then calls buildFromParam with a
 * query number. buildFromParam loads the object into the model and adds entity rows, a left-join
 * relation for each sub-entity with its conditions held in the page cache by QueryConfigHelper,
 * and select-field rows. The context must be created and bound to a view before build.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;

/**
 * 查询配置构建器：把查询动态源（cts_querydynsource）的数据填入 QueryContext 绑定视图的模型
 */
public abstract class AbstractQueryBuilder {

    protected IFormView view;
    protected DynamicObject queryDyn;
    protected MainEntityType queryDataEntityType;
    protected QueryGenParam queryGenParam;
    /**
     * Filled lazily by getQueryEntityMap and then reused for the life of the builder.
     */
    protected Map<String, QueryEntity> queryEntityMap;

    public void build() {
        view = QueryContext.get().getQueryView();
        queryGenParam = QueryContext.get().getQueryGenParam();
        // Data entity type of the dynamic source form. It also supplies the select-field entry
        // type used in buildFromParam.
        queryDataEntityType = MetadataServiceHelper.getDataEntityType("cts_querydynsource");
        queryDyn = new DynamicObject(queryDataEntityType);
        doBuild();
    }

    protected abstract void doBuild();

    /**
     * 请求的查询字段，按别名：主实体字段用字段编码，子实体字段用"实体编码_字段编码"
     */
    public Map<String, QueryField> getQueryFieldMap() {
        Map<String, QueryField> queryFieldMap = new LinkedHashMap<>();
        String mainNumber = queryGenParam.getMainEntity().getNumber();
        for (QueryField queryField : queryGenParam.getQueryFieldList()) {
            String entityNumber = queryField.getEntityNumber();
            // E.g. main entity a_main with field name gives alias name, and sub-entity a_sub with
            // field code gives a_sub_code. A later field with the same alias replaces the earlier
            // one, and the map keeps request order.
            queryFieldMap.put(mainNumber.equals(entityNumber) ? queryField.getNumber()
                    : entityNumber + "_" + queryField.getNumber(), queryField);
        }
        return queryFieldMap;
    }

    /**
     * 主实体与子实体，按编码，主实体在前
     */
    protected Map<String, QueryEntity> getQueryEntityMap() {
        // Built only once. A sub-entity whose number repeats the main entity's or another
        // sub-entity's number replaces that value but keeps its first position.
        if (queryEntityMap == null) {
            queryEntityMap = new LinkedHashMap<>();
            queryEntityMap.put(queryGenParam.getMainEntity().getNumber(), queryGenParam.getMainEntity());
            queryGenParam.getSubQueryEntityList().forEach(e -> queryEntityMap.put(e.getNumber(), e));
        }
        return queryEntityMap;
    }

    /**
     * 为实体中存在的请求字段各加一行字段选择；主实体字段直接写字段编码，子实体字段加实体别名前缀
     */
    protected void buildField(MainEntityType entityType, EntityType entryType, DynamicObjectCollection collection,
                              boolean main) {
        String entityNumber = entityType.getName();
        getQueryFieldMap().forEach((alias, queryField) -> {
            // Fields requested for another entity, or not found on this entity type, get no row.
            if (entityNumber.equals(queryField.getEntityNumber()) && entityType.findProperty(queryField.getNumber()) != null) {
                DynamicObject row = new DynamicObject(entryType);
                // E.g. main field name gives fieldkey name, and field code of a_sub gives
                // a_sub.code, using the entity number as the alias, the same as in the entity
                // rows.
                row.set("fieldkey", main ? queryField.getNumber() : entityNumber + "." + queryField.getNumber());
                row.set("fieldalias", alias);
                collection.add(row);
            }
        });
    }

    /**
     * 按请求填充模型：实体、主实体到各子实体的左连接（关联条件放入页面缓存）、字段选择
     */
    protected void buildFromParam(String number) {
        // Loads queryDyn into the view's model before any rows are added to queryDyn.
        view.getModel().createNewData(queryDyn);
        queryDyn.set("number", number);
        String mainNumber = queryGenParam.getMainEntity().getNumber();
        // One entity row per entity, alias equal to number, main entity first.
        getQueryEntityMap().forEach((entityNumber, queryEntity) -> {
            DynamicObject row = queryDyn.getDynamicObjectCollection("queryentityentry").addNew();
            row.set("entityalias", entityNumber);
            row.set("entitynumber", entityNumber);
            row.set("entityname", queryEntity.getName());
        });
        QueryConfigHelper queryConfigHelper = new QueryConfigHelper(view);
        for (QueryEntity subEntity : queryGenParam.getSubQueryEntityList()) {
            DynamicObject row = queryDyn.getDynamicObjectCollection("queryrelationenrtry").addNew();
            row.set("parententityalias", mainNumber);
            row.set("childentityalias", subEntity.getNumber());
            row.set("childentitynumber", subEntity.getNumber());
            row.set("combinationtype", "LeftJoin");
            // The join conditions are not stored on the relation row. They go into the page cache
            // under main:sub.
            queryConfigHelper.setExtendQueryConditionIntoCache(mainNumber, subEntity.getNumber(),
                    subEntity.getRelationConditionList());
        }
        // New select-field rows are created with this entry's own entity type.
        EntityType entryType = queryDataEntityType.getAllEntities().get("queryselectfieldsentry");
        DynamicObjectCollection fields = queryDyn.getDynamicObjectCollection("queryselectfieldsentry");
        // Main entity fields come first, then each sub-entity's fields in sub-entity order.
        buildField(MetadataServiceHelper.getDataEntityType(mainNumber), entryType, fields, true);
        for (QueryEntity subEntity : queryGenParam.getSubQueryEntityList()) {
            buildField(MetadataServiceHelper.getDataEntityType(subEntity.getNumber()), entryType, fields, false);
        }
    }
}
