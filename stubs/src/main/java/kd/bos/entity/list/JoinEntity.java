/* Stand-in for the host platform's JoinEntity: an entity joined into a query source. */
package kd.bos.entity.list;

public class JoinEntity {

    private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
