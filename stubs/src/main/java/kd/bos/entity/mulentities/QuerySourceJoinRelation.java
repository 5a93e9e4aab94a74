/* Stand-in for the host platform's QuerySourceJoinRelation: how a query source joins two entities. */
package kd.bos.entity.mulentities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuerySourceJoinRelation {

    private String entityNumber;

    private String relEntityNumber;

    private String joinType;

    // Each condition is a map of the entry row it came from (fields, compare type, values).
    private List<Map<String, Object>> conditions = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getRelEntityNumber() {
        return relEntityNumber;
    }

    public void setRelEntityNumber(String relEntityNumber) {
        this.relEntityNumber = relEntityNumber;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<Map<String, Object>> getConditions() {
        return conditions;
    }

    public void setConditions(List<Map<String, Object>> conditions) {
        this.conditions = conditions;
    }
}
