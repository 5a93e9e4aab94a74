/*
 * Gives one entity a data access layer: a subclass passes its entity number once, the constructor
 * binds an HRBaseServiceHelper to it, and most methods forward straight to that helper. The cache
 * reads, the paging and the bulk load call BusinessDataServiceHelper instead, passing the same
 * entityNumber field, so both paths address the same entity. Only two places have logic of their
 * own. The queryOriginalOne pair reduces a list to its first element. loadDynamicObjectArray first
 * collects ids and then loads full objects by those ids.
 */
package kd.hdtc.hrdbs.business.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractBaseEntityService implements IBaseEntityService {
	/**
	 * 单据编码
	 */
	protected String entityNumber;
	/**
	 * Built once in the constructor from entityNumber and shared by every forwarding call, so
	 * subclasses reach the same helper instance.
	 */
	protected HRBaseServiceHelper hrBaseServiceHelper;

	protected AbstractBaseEntityService(String entityNumber) {
		this.entityNumber = entityNumber;
		hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
	}
	
	@Override
	public DynamicObject generateEmptyDynamicObject() {
		return hrBaseServiceHelper.generateEmptyDynamicObject();
	}

	@Override
	public DynamicObject generateEmptyEntryDynamicObject(String entryEntity) {
		return hrBaseServiceHelper.generateEmptyEntryDynamicObject(entryEntity);
	}

	@Override
	public DynamicObject query(String selectProperties, Object pk) {
		// Builds an id equals filter for a primary-key lookup, while queryOne(String, Object)
		// below passes the key straight to the helper instead.
		return hrBaseServiceHelper.queryOne(selectProperties, new QFilter("id", "=", pk));
	}

	@Override
	public DynamicObject[] query(String selectProperties, Object[] pks) {
		// Wraps every key in one id in filter, so the whole array is fetched by a single query
		// rather than one query per key.
		return hrBaseServiceHelper.query(selectProperties, new QFilter("id", "in", pks).toArray());
	}

	@Override
	public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
		return hrBaseServiceHelper.query(selectProperties, qFilters);
	}

	@Override
	public DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBy) {
		return hrBaseServiceHelper.query(selectProperties, qFilters, orderBy);
	}

	@Override
	public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
		return hrBaseServiceHelper.query(selectProperties, filters, orderBy, top);
	}

	@Override
	public DynamicObject queryOne(String selectProperties, QFilter[] qFilters) {
		return hrBaseServiceHelper.queryOne(selectProperties, qFilters);
	}

	@Override
	public DynamicObject queryOne(String selectProperties, QFilter[] qFilters, String order) {
		return hrBaseServiceHelper.queryOne(selectProperties, qFilters, order);
	}

	@Override
	public DynamicObject queryOne(String selectProperties, Object pk) {
		return hrBaseServiceHelper.queryOne(selectProperties, pk);
	}

	@Override
	public boolean isExists(QFilter qFilter) {
		return hrBaseServiceHelper.isExists(qFilter);
	}

	@Override
	public Object save(DynamicObject dy) {
		return hrBaseServiceHelper.saveOne(dy);
	}

	@Override
	public Object[] save(DynamicObject[] dys) {
		return hrBaseServiceHelper.save(dys);
	}

	@Override
	public void delete(Object pk) {
		hrBaseServiceHelper.deleteOne(pk);
	}

	@Override
	public void delete(Object[] pks) {
		hrBaseServiceHelper.delete(pks);
	}

	@Override
	public int deleteByFilter(QFilter[] qFilters) {
		return hrBaseServiceHelper.deleteByFilter(qFilters);
	}

	@Override
	public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters) {
		return hrBaseServiceHelper.queryOriginalCollection(selectFields, filters);
	}

	@Override
	public DynamicObject queryOriginalOne(String selectFields, Object pkId) {
		// Returns null when the filtered list is empty and the element at index 0 otherwise, so
		// callers get either a record or null.
		List<DynamicObject> dynamicObjectList = queryOriginalList(selectFields,
				new QFilter("id", "=", pkId).toArray());
		if (CollectionUtils.isEmpty(dynamicObjectList)){
			return null;
		}
		return dynamicObjectList.get(0);
	}

	@Override
	public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
		List<DynamicObject> dynamicObjectList = queryOriginalList(selectFields, filters);
		// No ordering is passed, so when several records match, the one returned is whichever the
		// helper lists first.
		if (CollectionUtils.isEmpty(dynamicObjectList)){
			return null;
		}
		return dynamicObjectList.get(0);
	}

	@Override
	public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters, String orderBys) {
		return hrBaseServiceHelper.queryOriginalCollection(selectFields, filters, orderBys);
	}

	@Override
	public Map<Object, DynamicObject> getMapFromCache(String selectFields, QFilter[] filters) {
		return BusinessDataServiceHelper.loadFromCache(entityNumber, selectFields, filters);
	}

	@Override
	public DynamicObject getSingleFromCache(String selectFields, QFilter[] filters) {
		return BusinessDataServiceHelper.loadSingleFromCache(entityNumber, selectFields, filters);
	}

	@Override
	public DynamicObject[] queryPageCollection(String selectProperties, QFilter[] qFilters, int pageIndex,
			int pageSize) {
		// Orders by id so that each pageIndex maps to a stable slice of the filtered records.
		return BusinessDataServiceHelper.load(entityNumber, selectProperties, qFilters, "id", pageIndex, pageSize);
	}
	
	@Override
	public DynamicObject[] queryPageCollection(String selectProperties, QFilter[] qFilters, String orderBy,
			int pageIndex, int pageSize) {
		return BusinessDataServiceHelper.load(entityNumber, selectProperties, qFilters, orderBy, pageIndex, pageSize);
	}
	
	@Override
	public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
		// Two-step load: the first step reads only the id column of each matching row, and the
		// second loads complete objects for those ids.
		DataSet ds = null;
		List<Object> listIds = new ArrayList<>();
		try {
			ds = QueryServiceHelper.queryDataSet("BusinessDataServiceHelper.LoadFromCache", entityNumber, "id", filters,
					null);
			ds.forEach(row -> listIds.add(row.get(0)));
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
		// Taking the type from the metadata cache makes the loaded objects carry the entity's full
		// field set, not just the id read above.
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityNumber);
		return BusinessDataServiceHelper.load(listIds.toArray(new Object[listIds.size()]), type);
	}

	@Override
	public int count(QFilter[] filters) {
		// The bound helper also receives entityNumber explicitly, and both come from the same
		// field.
		return hrBaseServiceHelper.count(entityNumber, filters);
	}
	
	@Override
	public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBys) {
		return hrBaseServiceHelper.queryOriginalArray(selectFields, filters, orderBys);
	}

	@Override
	public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
		return hrBaseServiceHelper.queryOriginalArray(selectFields, filters);
	}
}
