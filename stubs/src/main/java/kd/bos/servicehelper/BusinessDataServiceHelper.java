/*
 * Stand-in for the host platform's business data helper: loads rows of an entity from the host's
 * store, by filter with order and page (pageIndex counts from 0), or by ids.
 */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.EntityRows;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
                                                           QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : EntityRows.query(entityName, selectProperties, filters, null)) {
            result.put(object.getPkValue(), object);
        }
        return result;
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> objects = EntityRows.query(entityName, selectProperties, filters, null, 0, 1);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        return EntityRows.query(entityName, selectProperties, filters, orderBy, pageIndex * pageSize, pageSize)
                .toArray(new DynamicObject[0]);
    }

    /** The objects with these ids, in the order of the ids; unknown ids are left out. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> objects = EntityRows.query(type.getName(), "*", new QFilter("id", "in", pks).toArray(), null);
        DynamicObject[] result = new DynamicObject[objects.size()];
        int i = 0;
        for (Object pk : pks) {
            for (DynamicObject object : objects) {
                if (QFilter.same(object.getPkValue(), pk)) {
                    result[i++] = object;
                }
            }
        }
        return result;
    }
}
