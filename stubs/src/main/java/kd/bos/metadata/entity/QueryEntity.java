/*
 * Stand-in for the host platform's query entity: the root of a query's metadata, with its joined
 * entities, join relations and select fields, built from what the query's save stored on the root
 * entity item (JoinEntitys, JoinRelations, SelectFields).
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;

/**
 * Each call reads the three lists from the root item map again and copies only the keys shown into
 * new objects. A missing entry, or one that is not a list, gives an empty list.
 */
public class QueryEntity extends MainEntity {

    public QueryEntity(Map<String, Object> item) {
        super(item);
    }

    public List<JoinEntity> getJoinEntitys() {
        List<JoinEntity> result = new ArrayList<>();
        for (Map<String, Object> map : list("JoinEntitys")) {
            JoinEntity joinEntity = new JoinEntity();
            joinEntity.setEntityName((String) map.get("EntityName"));
            result.add(joinEntity);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public List<QuerySourceJoinRelation> getJoinRelations() {
        List<QuerySourceJoinRelation> result = new ArrayList<>();
        for (Map<String, Object> map : list("JoinRelations")) {
            QuerySourceJoinRelation relation = new QuerySourceJoinRelation();
            relation.setEntityNumber((String) map.get("EntityNumber"));
            relation.setRelEntityNumber((String) map.get("RelEntityNumber"));
            relation.setJoinType((String) map.get("JoinType"));
            if (map.get("Conditions") != null) {
                relation.setConditions((List<Map<String, Object>>) map.get("Conditions"));
            }
            result.add(relation);
        }
        return result;
    }

    public List<QuerySelectField> getSelectFields() {
        List<QuerySelectField> result = new ArrayList<>();
        for (Map<String, Object> map : list("SelectFields")) {
            QuerySelectField field = new QuerySelectField();
            field.setId((String) map.get("Id"));
            field.setAlias((String) map.get("Alias"));
            field.setKey((String) map.get("Key"));
            result.add(field);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        Object value = getItem().get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }
}
