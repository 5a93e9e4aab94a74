/*
 * Stand-in for the host platform's per-entity data helper: queries, saves and deletes rows of the
 * entity it is bound to, in the host's store (kd.bos.host.EntityRows).
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.EntityRows;
import kd.bos.host.RuntimeMeta;
import kd.bos.orm.query.QFilter;

/**
 * Every query, save and delete goes to EntityRows under the bound entity name, except count, which
 * uses the name it is given. Each queryOne asks for at most one row and gives null when none
 * match.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(RuntimeMeta.typeOf(entityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(generateEmptyDynamicObject().getDynamicObjectCollection(entryName)
                .getDynamicObjectType());
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne("*", pk);
    }

    /** The row with this id; a QFilter or QFilter[] argument is taken as the filter instead. */
    public DynamicObject queryOne(String selectProperties, Object pkOrFilter) {
        // Any value other than a QFilter or QFilter[], null included, becomes id = value, so a
        // null argument looks for a row whose id is null.
        QFilter[] filters;
        if (pkOrFilter instanceof QFilter) {
            filters = ((QFilter) pkOrFilter).toArray();
        } else if (pkOrFilter instanceof QFilter[]) {
            filters = (QFilter[]) pkOrFilter;
        } else {
            filters = new QFilter("id", "=", pkOrFilter).toArray();
        }
        return first(EntityRows.query(entityName, selectProperties, filters, null, 0, 1));
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        return first(EntityRows.query(entityName, selectProperties, filters, orderBy, 0, 1));
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return query(selectProperties, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        return EntityRows.query(entityName, selectProperties, filters, orderBy, 0, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection collection = new DynamicObjectCollection(RuntimeMeta.typeOf(entityName), null);
        collection.addAll(EntityRows.query(entityName, selectFields, filters, orderBy));
        return collection;
    }

    public boolean isExists(QFilter filter) {
        return EntityRows.count(entityName, filter.toArray()) > 0;
    }

    public int count(String entityName, QFilter[] filters) {
        return EntityRows.count(entityName, filters);
    }

    public Object saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0].getPkValue();
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        return EntityRows.save(entityName, objects);
    }

    public void deleteOne(Object pk) {
        deleteByFilter(new QFilter("id", "=", pk).toArray());
    }

    public void delete(Object[] pks) {
        deleteByFilter(new QFilter("id", "in", pks).toArray());
    }

    public int deleteByFilter(QFilter[] filters) {
        return EntityRows.delete(entityName, filters);
    }

    private static DynamicObject first(List<DynamicObject> objects) {
        return objects.isEmpty() ? null : objects.get(0);
    }
}
