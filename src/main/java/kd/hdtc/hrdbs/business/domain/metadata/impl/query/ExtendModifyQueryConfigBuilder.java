/*
 * Rebuilds the designer data of an existing extension query. Whatever the extension query's own
 * stored metadata already defines is kept, and the current request adds only what that metadata
 * lacks. doBuild resolves the extension query id. initParentFieldSet then reads that metadata into
 * sets and a map of join entities, join relations, and select field ids and aliases. Each entry is
 * rebuilt in two steps: rows in the model that match that data are carried over, then new rows are
 * made for the rest. getQueryFieldMap drops the same aliases, so it depends on initParentFieldSet
 * having run first.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;

public class ExtendModifyQueryConfigBuilder extends AbstractQueryBuilder{

    private static final Log LOG = LogFactory.getLog(ExtendModifyQueryConfigBuilder.class);

    /**
     * 父级传过来的queryField唯一标识
     */
    private Set<String> parentIdSet = Sets.newHashSet();

    /**
     * 父级传过来的queryField number
     */
    private Set<String> parentNumberSet = Sets.newHashSet();

    /**
     * Built lazily by getQueryFieldMap and reused afterwards; null means it has not been built
     * yet.
     */
    private Map<String, QueryField> queryFieldMap;

    /**
     * Id of the extension query, looked up from its number in doBuild. initParentFieldSet reads
     * metadata through this id, so it must be set before the rebuild starts.
     */
    private String extQueryId;

    /**
     * 父级传过来的queryEntity
     */
    private Set<String> queryEntitySet = Sets.newHashSet();

    /**
     * 父级传过来的queryRelation
     */
    private Map<String, QuerySourceJoinRelation> relationsMap = new HashMap<>();


    /**
     * The order matters. The id must be on queryDyn and in the query result before the helper
     * loads data for it, and before the rebuild reads the parent metadata by that id.
     */
    @Override
    protected void doBuild() {
        String extQueryNumber = QueryContext.get().getQueryGenResult().getExtQueryNumber();
        LOG.info("modify extend query dynamic object, extNumber = {}", extQueryNumber);
        IDataModel dataModel = view.getModel();
        // The data entity of this model later supplies the original rows that the rebuild filters.
        dataModel.createNewData(queryDyn);
        extQueryId = MetadataDao.getIdByNumber(extQueryNumber, MetaCategory.Entity);
        queryDyn.set("id", extQueryId);
        QueryContext.get().getQueryGenResult().setExtQueryId(extQueryId);
        QueryConfigHelper queryConfigHelper = new QueryConfigHelper(QueryContext.get().getQueryView());
        queryConfigHelper.setDataFromEntityMetaCache(extQueryId);
        rebuildExtQuerySelectFieldEntry(dataModel.getDataEntity(), queryConfigHelper);
    }

    /**
     *
     * 重建字段选择
     *
     */
    private void rebuildExtQuerySelectFieldEntry(DynamicObject dataEntity, QueryConfigHelper queryConfigHelper) {
        // Must run before any entry is built, because every filter below reads the sets and map it
        // fills.
        initParentFieldSet();
        Map<String, EntityType> entityType = this.queryDataEntityType.getAllEntities();
        queryDyn.set("queryentityentry", buildQueryEntityEntry(entityType, dataEntity));
        queryDyn.set("queryrelationenrtry", buildQueryRelationEntry(entityType, dataEntity));
        // Unlike the two entries above, relation conditions are not set on queryDyn; they are
        // handed to the helper's cache.
        buildQueryRelationConditionEntry(entityType, dataEntity, queryConfigHelper);

        EntityType entryType = entityType.get("queryselectfieldsentry");
        DynamicObjectCollection newSelectFieldCollection = new DynamicObjectCollection(entryType, this.queryDyn);
        DynamicObjectCollection oriSelectFieldCollection = dataEntity.getDynamicObjectCollection("queryselectfieldsentry");

        // An original select row is kept only when its id came from the parent metadata; rows for
        // other fields are dropped here. buildField then adds to the same collection, first for
        // the main entity and then for each sub query entity.
        for (DynamicObject dynamicObject : oriSelectFieldCollection) {
            if (this.parentIdSet.contains(dynamicObject.get("queryselectfieldsentryid"))) {
                newSelectFieldCollection.add(dynamicObject);
            }
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(this.queryGenParam.getMainEntity().getNumber());
        buildField(mainEntityType, entryType, newSelectFieldCollection, true);

        for (QueryEntity queryEntity : this.queryGenParam.getSubQueryEntityList()) {
            MainEntityType subEntityType = MetadataServiceHelper.getDataEntityType(queryEntity.getNumber());
            buildField(subEntityType, entryType, newSelectFieldCollection, false);
        }
        // The new collection replaces the whole entry, so a row that was neither kept above nor
        // added by buildField is no longer present.
        this.queryDyn.set("queryselectfieldsentry", newSelectFieldCollection);
    }

    /**
     * Keeps the original entity rows whose number is a parent join entity, then adds a row for
     * every other entity in the query entity map, using the entity number as both alias and
     * number. Example: with parent entities {a} and map keys a and b, the row for a is carried
     * over and a new row is made only for b. An original row for c, found in neither, is dropped.
     */
    private DynamicObjectCollection buildQueryEntityEntry(Map<String, EntityType> entityType, DynamicObject dataEntity) {
        EntityType queryEntityentryType = entityType.get("queryentityentry");
        DynamicObjectCollection queryEntityEntryCollection = new DynamicObjectCollection(queryEntityentryType,
                queryDyn);
        DynamicObjectCollection oriQueryCollection = dataEntity.getDynamicObjectCollection("queryentityentry");
        oriQueryCollection.forEach(dy -> {
            if (this.queryEntitySet.contains(dy.getString("entitynumber"))) {
                queryEntityEntryCollection.add(dy);
            }
        });
        Map<String, QueryEntity> queryEntityMap = getQueryEntityMap();
        queryEntityMap.forEach((entityNumber, queryEntity) -> {
            if (this.queryEntitySet.contains(entityNumber)) {
                return;
            }
            DynamicObject queryEntityEntry = new DynamicObject(queryEntityentryType);
            queryEntityEntry.set("entityalias", entityNumber);
            queryEntityEntry.set("entitynumber", entityNumber);
            queryEntityEntry.set("entityname", queryEntity.getName());
            queryEntityEntryCollection.add(queryEntityEntry);
        });
        return queryEntityEntryCollection;
    }

    /**
     * Follows the same two steps as buildQueryEntityEntry, but original relations are matched by
     * their child entity alias. Each entity not in the parent set gets a new relation from the
     * main entity to it, with its number as both child alias and child number.
     */
    private DynamicObjectCollection buildQueryRelationEntry(Map<String, EntityType> entityType,
                                                            DynamicObject dataEntity) {
        EntityType entryType = entityType.get("queryrelationenrtry");
        DynamicObjectCollection entryCollection = new DynamicObjectCollection(entryType, queryDyn);
        DynamicObjectCollection oriRelationenrtryCollection = dataEntity.getDynamicObjectCollection(
                "queryrelationenrtry");
        oriRelationenrtryCollection.forEach(relation -> {
            String childentityNumber = relation.getString("childentityalias");
            if (this.queryEntitySet.contains(childentityNumber)) {
                entryCollection.add(relation);
            }
        });
        Map<String, QueryEntity> queryEntityMap = getQueryEntityMap();
        queryEntityMap.forEach((entityNumber, queryEntity) -> {
            if (this.queryEntitySet.contains(entityNumber)) {
                return;
            }
            DynamicObject entry = new DynamicObject(entryType);
            entry.set("parententityalias", this.queryGenParam.getMainEntity().getNumber());
            entry.set("childentityalias", queryEntity.getNumber());
            entry.set("childentitynumber", queryEntity.getNumber());
            // Every newly added relation uses a left join.
            entry.set("combinationtype", "LeftJoin");
            entryCollection.add(entry);
        });
        return entryCollection;
    }

    /**
     * Passes join conditions to the helper in two groups. The first is the relations read from the
     * parent metadata. The second is conditions from each query entity's relation condition list,
     * for pairs the parent metadata does not already join.
     */
    private void buildQueryRelationConditionEntry(Map<String, EntityType> entityType, DynamicObject dataEntity,
                                                  QueryConfigHelper queryConfigHelper) {
        IPageCache pageCache = QueryContext.get().getQueryView().getPageCache();
        // Removing this page cache key first discards whatever it held before the helper calls
        // below run.
        pageCache.remove("QueryDynSourcePlugInCache");
        //新增查询方案元数据relations
        this.relationsMap.forEach((key, querySourceJoinRelation) ->
                queryConfigHelper.setQueryConditionsInfoCache(querySourceJoinRelation));
        this.queryEntityMap.forEach((entityNumber, queryEntity) -> {
            String mainQueryEntity = QueryContext.get().getQueryGenParam().getMainEntity().getNumber();
            String subQueryNumber = queryEntity.getNumber();
            // The key uses the same "entity:relatedEntity" form as relationsMap. With main entity
            // a and sub entity b, key a:b is skipped when the parent metadata already holds a
            // relation from a to b.
            if (this.relationsMap.containsKey(mainQueryEntity + ":" + subQueryNumber)) {
                return;
            }
            queryConfigHelper.setExtendQueryConditionIntoCache(mainQueryEntity, subQueryNumber
                    , queryEntity.getRelationConditionList());
        });

    }

    /**
     * Builds the map once from the parent class's map, leaving out every alias in parentNumberSet
     * and keeping the original order, and stores it in QueryContext. Because the result is cached,
     * a call made before initParentFieldSet would keep a map built without that filter.
     */
    @Override
    public Map<String, QueryField> getQueryFieldMap() {
        if (this.queryFieldMap == null) {
            this.queryFieldMap = Maps.newLinkedHashMapWithExpectedSize(16);
            for (Map.Entry<String, QueryField> mapEntry: super.getQueryFieldMap().entrySet()) {
                if (!this.parentNumberSet.contains(mapEntry.getKey())) {
                    this.queryFieldMap.put(mapEntry.getKey(), mapEntry.getValue());
                }
            }
            QueryContext.get().setNeedQueryFieldMap(this.queryFieldMap);
            LOG.info("extent queryFieldMap = {}", this.queryFieldMap);
        }
        return this.queryFieldMap;
    }


    /**
     * Reads the extension query's metadata and fills the parent data: the names of its join
     * entities and its join relations keyed "entity:relatedEntity", where the first relation wins
     * on a duplicate key. It also fills the ids and aliases of its select fields. The sets only
     * grow, so a second call adds to what the first stored.
     */
    public void initParentFieldSet() {
        List<EntityMetadata> inheritMetaList = getInheritMetaList(extQueryId);
        for (EntityMetadata entityMetadata : inheritMetaList) {
            // The root entity is cast to the query entity type, so the id must belong to query
            // metadata.
            kd.bos.metadata.entity.QueryEntity queryEntity = (kd.bos.metadata.entity.QueryEntity) entityMetadata.getRootEntity();
            List<JoinEntity> joinEntitys = queryEntity.getJoinEntitys();
            this.queryEntitySet.addAll(joinEntitys.stream()
                    .map(JoinEntity::getEntityName)
                    .collect(Collectors.toSet()));

            this.relationsMap.putAll(queryEntity.getJoinRelations().stream().collect(
                    Collectors.toMap(dy -> dy.getEntityNumber() + ":" + dy.getRelEntityNumber(),
                            Function.identity(), (oldV, newV) -> oldV)));

            List<QuerySelectField> selectFieldList = queryEntity.getSelectFields();
            for (QuerySelectField querySelectField : selectFieldList) {
                // A select field whose alias contains the number of the first sub query entity is
                // treated as that entity's field, not a parent field. With sub number "sub1", an
                // alias such as "sub1_name" is skipped and "main_name" is recorded. The sub query
                // entity list must therefore not be empty.
                if (!querySelectField.getAlias().contains(this.queryGenParam.getSubQueryEntityList().get(0).getNumber())) {
                    this.parentIdSet.add(querySelectField.getId());
                    this.parentNumberSet.add(querySelectField.getAlias());
                }
            }
        }
        LOG.info("parentNumberSet = {}", this.parentNumberSet);
    }

    /**
     * Returns a one-element list holding the entity metadata read for the given id;
     * initParentFieldSet loops over this list.
     */
    private List<EntityMetadata> getInheritMetaList(String queryEntityId) {
        List<EntityMetadata> inheritMetaList = new ArrayList<>(10);
        EntityMetadata metadata =  (EntityMetadata) MetadataDao.readMeta(queryEntityId, MetaCategory.Entity);
        inheritMetaList.add(metadata);
        return inheritMetaList;
    }

    private String[] getInheritIdArray(String queryEntityId) {
        String sql = "select finheritpath from t_meta_formdesign where FID = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FID", Types.VARCHAR, queryEntityId);
        ResultSetHandler<Object> callBackHandler = rs -> {
            String[] inheritIdArray = null;
            try {
                if (rs.next()) {
                    String inheritPathStr = rs.getString(1);
                    inheritIdArray = inheritPathStr.split(",");
                }
                return inheritIdArray;
            } catch (SQLException e) {
                throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format(Locale.ROOT, "Error:%s", e.getMessage())});
            }
        };
        return (String[]) DB.query(DBRoute.meta, sql, params, callBackHandler);
    }

}
