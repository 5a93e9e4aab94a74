/*
 * Declares the data access the metadata code depends on, with most methods keyed by an entity
 * number: single and filtered reads, counts, paged reads, bulk loads of base data whose named
 * field matches a set of values, saving, creating blank objects, and running a named operation
 * over a list of objects. Every method is abstract, so empty-result and failure behaviour comes
 * from the implementation.
 */
package kd.hdtc.hrdbs.business.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * 通用领域服务：按实体编码的数据访问、基础资料加载和操作调用
 */
public interface IBaseCommonDomainService {

    DynamicObject queryOneById(String entityNumber, String selectProperties, Object id);

    DynamicObject[] queryByFilter(String entityNumber, String selectProperties, QFilter[] qFilters);

    int count(String entityNumber, QFilter[] qFilters);

    /**
     * Takes the same leading arguments as the loadBaseDataFromDB overload below it, but no
     * selected-properties string.
     */
    List<DynamicObject> loadBaseDataFromDBWithRefProp(String uniqueField, String entityType, Set<String> fieldValSet,
                                                      String fieldName, String entityCode);

    List<DynamicObject> loadBaseDataFromDB(String uniqueField, String entityType, Set<String> fieldValSet,
                                           String fieldName, String entityCode, String selectedProperties);

    /**
     * Overload without the uniqueField argument of the loadBaseDataFromDB above it.
     */
    List<DynamicObject> loadBaseDataFromDB(String entityType, Set<String> fieldValSet, String fieldName,
                                           String entityCode, String selectedProperties);

    /**
     * Looks up by a set of Long ids, unlike the single Object id that queryOneById takes.
     */
    List<DynamicObject> query(String midTableNumber, String selectedProperties, Set<Long> idSet);

    void save(List<DynamicObject> midDyList);

    DynamicObject generateEmptyDynamicObject(String entityNumber);

    OperationResult executeOperate(OperateOption option, String operationKey, String entityNumber,
                                   List<DynamicObject> params);

    OperationResult executeOperateNoTransaction(OperateOption option, String operationKey, String entityNumber,
                                                List<DynamicObject> params);

    /**
     * Overload with no OperateOption argument.
     */
    OperationResult executeOperate(String operationKey, String entityNumber, List<DynamicObject> params);

    DynamicObject[] queryPageCollection(String entityNumber, String selectProperties, QFilter[] qFilters,
                                        int pageIndex, int pageSize);
}
