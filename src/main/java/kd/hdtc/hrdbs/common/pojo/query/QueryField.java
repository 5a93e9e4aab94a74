/*
 * Identifies one field to query by its number and display name, together with the number of the
 * entity it belongs to, so fields from joined entities can be told apart.
 */
package kd.hdtc.hrdbs.common.pojo.query;

/**
 * 查询字段
 */
public class QueryField {

    private String number;
    private String name;
    private String entityNumber;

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

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
}
