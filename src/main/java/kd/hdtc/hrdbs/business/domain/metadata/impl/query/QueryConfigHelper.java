/*
 * Fills a query dynamic source view from a saved query and keeps join conditions in the view's
 * page cache as one JSON map. setQueryConditionsInfoCache and setExtendQueryConditionIntoCache
 * both use putConditions. putConditions reads the whole map, adds or replaces one entry and writes
 * the whole map back, so entries for other relations are kept.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;

/**
 * 查询动态源视图的数据与关联条件缓存（页面缓存 QueryDynSourcePlugInCache，键"父实体别名:子实体编码"）
 */
public class QueryConfigHelper {

    private static final String CONDITION_CACHE_KEY = "QueryDynSourcePlugInCache";

    private final IFormView view;

    public QueryConfigHelper(IFormView view) {
        this.view = view;
    }

    /**
     * 把已保存查询的编码、实体、关联（条件进缓存）和字段选择读入视图模型
     */
    public void setDataFromEntityMetaCache(String queryEntityId) {
        // The saved metadata's root entity must be a query entity, or the cast fails.
        EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(queryEntityId, MetaCategory.Entity);
        QueryEntity queryEntity = (QueryEntity) metadata.getRootEntity();
        DynamicObject data = view.getModel().getDataEntity();
        data.set("number", metadata.getKey());
        // Each joined entity becomes a row whose alias and number are both the entity name.
        for (JoinEntity joinEntity : queryEntity.getJoinEntitys()) {
            DynamicObject row = data.getDynamicObjectCollection("queryentityentry").addNew();
            row.set("entityalias", joinEntity.getEntityName());
            row.set("entitynumber", joinEntity.getEntityName());
        }
        for (QuerySourceJoinRelation relation : queryEntity.getJoinRelations()) {
            DynamicObject row = data.getDynamicObjectCollection("queryrelationenrtry").addNew();
            row.set("parententityalias", relation.getEntityNumber());
            row.set("childentityalias", relation.getRelEntityNumber());
            row.set("childentitynumber", relation.getRelEntityNumber());
            row.set("combinationtype", relation.getJoinType());
            // The key is parent number:related number, the same form the builders use for
            // main:sub.
            setQueryConditionsInfoCache(relation);
        }
        for (QuerySelectField selectField : queryEntity.getSelectFields()) {
            DynamicObject row = data.getDynamicObjectCollection("queryselectfieldsentry").addNew();
            // The saved select field's id is kept on the row. Rows created by the builders have no
            // such id.
            row.set("queryselectfieldsentryid", selectField.getId());
            row.set("fieldkey", selectField.getKey());
            row.set("fieldalias", selectField.getAlias());
        }
    }

    public void setQueryConditionsInfoCache(QuerySourceJoinRelation relation) {
        putConditions(relation.getEntityNumber() + ":" + relation.getRelEntityNumber(), relation.getConditions());
    }

    public void setExtendQueryConditionIntoCache(String mainEntity, String subEntity,
                                                 List<Map<String, Object>> relationConditionList) {
        putConditions(mainEntity + ":" + subEntity, relationConditionList);
    }

    private void putConditions(String key, List<Map<String, Object>> conditions) {
        IPageCache pageCache = view.getPageCache();
        String text = pageCache.get(CONDITION_CACHE_KEY);
        // With no cached text yet, an empty map is used. Otherwise the stored JSON is parsed back.
        Map<String, Object> conditionMap = text == null ? new LinkedHashMap<>() : JSON.parseObject(text);
        // The same key replaces earlier conditions, e.g. storing a:b twice keeps only the second
        // list.
        conditionMap.put(key, conditions);
        pageCache.put(CONDITION_CACHE_KEY, SerializationUtils.toJsonString(conditionMap));
    }
}
