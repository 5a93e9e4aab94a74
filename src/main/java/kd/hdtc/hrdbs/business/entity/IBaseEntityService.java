/*
 * Declares the data access contract for a single entity that AbstractBaseEntityService fulfils,
 * with the entity fixed by the implementation rather than by each call. Callers pick an overload
 * by how they identify records: primary keys, an array of QFilter conditions with optional
 * ordering, limit or page, or a single QFilter for isExists.
 */
package kd.hdtc.hrdbs.business.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 基础服务类
 */
public interface IBaseEntityService {
	DynamicObject generateEmptyDynamicObject();

	DynamicObject generateEmptyEntryDynamicObject(String entryEntity);

	DynamicObject query(String selectProperties, Object pk);

	DynamicObject[] query(String selectProperties, Object[] pks);

	DynamicObject[] query(String selectProperties, QFilter[] qFilters);

	DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBy);

	DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top);

	DynamicObject queryOne(String selectProperties, QFilter[] qFilters);

	DynamicObject queryOne(String selectProperties, QFilter[] qFilters, String order);

	DynamicObject queryOne(String selectProperties, Object pk);

	boolean isExists(QFilter qFilter);

	Object save(DynamicObject dy);

	Object[] save(DynamicObject[] dys);

	void delete(Object pk);

	void delete(Object[] pks);

	int deleteByFilter(QFilter[] qFilters);

	List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters);

	/**
	 * In AbstractBaseEntityService both queryOriginalOne overloads return null when nothing
	 * matches and the first listed record otherwise.
	 */
	DynamicObject queryOriginalOne(String selectFields, Object pkId);

	DynamicObject queryOriginalOne(String selectFields, QFilter[] filters);

	List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters, String orderBys);

	Map<Object, DynamicObject> getMapFromCache(String selectFields, QFilter[] filters);

	DynamicObject getSingleFromCache(String selectFields, QFilter[] filters);

	/**
	 * 获得动态对象数组
	 */
	DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

	/**
	 * In AbstractBaseEntityService this overload without orderBy orders the pages by id.
	 */
	DynamicObject[] queryPageCollection(String selectProperties, QFilter[] qFilters, int pageIndex, int pageSize);

	DynamicObject[] queryPageCollection(String selectProperties, QFilter[] qFilters, String orderBy, int pageIndex,
			int pageSize);
	
	int count(QFilter[] filters);
	
	DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBys);

	DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters);
}
