/* Stand-in for the host platform's QuerySelectField: a field selected by a query source. */
package kd.bos.entity.mulentities;

public class QuerySelectField {

    private String id;

    private String alias;

    // The selected field, "entityalias.field" (a main entity field alone).
    private String key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
