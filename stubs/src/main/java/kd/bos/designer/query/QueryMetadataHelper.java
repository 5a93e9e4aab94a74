/*
 * Stand-in for the host platform's QueryMetadataHelper: saves the query source of a designer view as
 * query metadata, a designer map whose root entity item (_Type_ QueryEntity) holds JoinEntitys,
 * JoinRelations (with the conditions cached on the page), SelectFields, Operations and permissions.
 */
package kd.bos.designer.query;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.designer.dao.DesignerData;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;

public class QueryMetadataHelper {

    /**
     * Saves the query entity described by the model and the plug-in view's page cache; returns its id.
     * A page opened on one query (custom parameter queryEntityId) and saved under another id makes
     * an extension of it, which keeps only the entities, relations and fields its parent lacks.
     */
    public String saveQueryMetadata(QueryDynSourcePlugIn plugIn, IDataModel model) {
        IPageCache cache = plugIn.getView().getPageCache();
        FormShowParameter page = plugIn.getView().getFormShowParameter();
        DynamicObject data = model.getDataEntity();
        String id = data.get("id") == null ? ID.genStringId() : data.getString("id");
        String conditionText = cache.get("QueryDynSourcePlugInCache");
        Map<String, Object> conditions = conditionText == null ? new LinkedHashMap<>() : JSON.parseObject(conditionText);

        List<Map<String, Object>> entities = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("queryentityentry")) {
            entities.add(map("EntityName", row.get("entitynumber"), "Alias", row.get("entityalias"),
                    "Name", row.get("entityname")));
        }
        List<Map<String, Object>> relations = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("queryrelationenrtry")) {
            String key = row.getString("parententityalias") + ":" + row.getString("childentitynumber");
            relations.add(map("EntityNumber", row.get("parententityalias"), "RelEntityNumber", row.get("childentitynumber"),
                    "RelEntityAlias", row.get("childentityalias"), "JoinType", row.get("combinationtype"),
                    "Conditions", conditions.get(key)));
        }
        List<Map<String, Object>> fields = new ArrayList<>();
        for (DynamicObject row : data.getDynamicObjectCollection("queryselectfieldsentry")) {
            Object fieldId = row.get("queryselectfieldsentryid");
            fields.add(map("Id", fieldId == null ? ID.genStringId() : fieldId, "Key", row.get("fieldkey"),
                    "Alias", row.get("fieldalias")));
        }

        Map<String, Object> design = new LinkedHashMap<>();
        String parentId = (String) page.getCustomParam("queryEntityId");
        if (parentId != null && !parentId.equals(id)) {
            QueryEntity parent = (QueryEntity) ((EntityMetadata) MetadataDao.readMeta(parentId, MetaCategory.Entity))
                    .getRootEntity();
            drop(entities, parent.getJoinEntitys(), e -> e.getEntityName(), e -> e.get("EntityName"));
            drop(relations, parent.getJoinRelations(), r -> r.getEntityNumber() + ":" + r.getRelEntityNumber(),
                    r -> r.get("EntityNumber") + ":" + r.get("RelEntityNumber"));
            drop(fields, parent.getSelectFields(), f -> f.getAlias(), f -> f.get("Alias"));
            design.put("parentid", parentId);
        }
        Object group = model.getValue("group");
        String number = data.getString("number");
        design.putAll(map("id", id, "number", number, "name", data.get("name"),
                "bizappid", page.getCustomParam("currentBizAppId"), "isv", ISVService.getISVInfo().getId(),
                "bizunitid", group == null ? page.getCustomParam("currentUnitId") : group));

        Map<String, Object> root = map("Id", id, "Key", number, "_Type_", "QueryEntity", "Name", data.get("name"),
                "JoinEntitys", entities, "JoinRelations", relations, "SelectFields", fields);
        String operations = cache.get("operations_control_val");
        root.put("Operations", operations == null ? new ArrayList<>() : JSON.parseArray(operations));
        for (String key : new String[]{"PermissionControl", "PermissionDimension"}) {
            String value = cache.get(key);
            root.put(key, value == null ? null : JSON.parseObject(value).get("value"));
        }
        List<Object> items = new ArrayList<>();
        items.add(root);
        design.put("entitymeta", map("Items", items));
        return (String) new DesignerData().save(design).get("id");
    }

    /** Removes the rows whose key one of the parent's items has. */
    private static <T> void drop(List<Map<String, Object>> rows, List<T> parentItems, Function<T, Object> parentKey,
                                 Function<Map<String, Object>, Object> rowKey) {
        Set<Object> keys = new HashSet<>();
        parentItems.forEach(item -> keys.add(parentKey.apply(item)));
        rows.removeIf(row -> keys.contains(rowKey.apply(row)));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
