/*
 * Provides data access that is not tied to one entity: every call names its entity, and each
 * method builds a fresh HRBaseServiceHelper for it instead of keeping state. The base-data loaders
 * decide which column to match the incoming values against, either id or else the entity's number
 * or name field. They then run one in-list query and return a list that is never null. The
 * executeOperate variants run a named platform operation over a list of objects. An unsuccessful
 * result becomes an HRDBSBizException, while an exception thrown by the operation itself is logged
 * and turned into a null return.
 */
package kd.hdtc.hrdbs.business.entity.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.business.servicehelper.AdaptorMetadataCacheHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {

	private static final Log LOG = LogFactory.getLog(BaseCommonDomainServiceImpl.class);

	/**
	 * 根据ID查询DB表数据
	 */
	@Override
	public DynamicObject queryOneById(String entityNumber, String selectProperties, Object id) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
		return hrBaseServiceHelper.queryOne(id);
	}

	@Override
	public DynamicObject[] queryByFilter(String entityNumber, String selectProperties, QFilter[] qFilters) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
		return hrBaseServiceHelper.query(selectProperties, qFilters);
	}

	@Override
	public int count(String entityNumber, QFilter[] qFilters) {
		return HRBaseServiceHelper.create(entityNumber).count(entityNumber, qFilters);
	}

	@Override
	public List<DynamicObject> loadBaseDataFromDBWithRefProp(String uniqueField, String entityType,
			Set<String> fieldValSet, String fieldName, String entityCode) {
		IDataEntityType relField=null;
		// Finds fieldName on entityCode's metadata. Both the single-reference and the
		// multi-reference property types expose the referenced entity type through getComplexType.
		IDataEntityProperty property = MetadataServiceHelper.getDataEntityType(entityCode).findProperty(fieldName);
		if (property instanceof BasedataProp) {
			relField=((BasedataProp) property).getComplexType();
		} else {
			relField=((MulBasedataProp) property).getComplexType();
		}
		// Keeps the text between the first '[' and the last ']' of the referenced type's string
		// form. For a string such as A[B] the result is B, which together with id becomes the
		// select list.
		String relFieldStr=relField.toString();
		String searchField=relFieldStr.substring(relFieldStr.indexOf('[')+1,relFieldStr.lastIndexOf(']'));
		return loadBaseDataFromDB(uniqueField, entityType, fieldValSet, fieldName, entityCode, searchField+",id");
	}

	@Override
	public List<DynamicObject> loadBaseDataFromDB(String uniqueField, String entityType, Set<String> fieldValSet,
			String fieldName, String entityCode,String selectedProperties) {
		
		// Only the exact value id takes the direct id filter path. Any other uniqueField,
		// including null or empty, falls back to matching on the entity's number or name field.
		if (!StringUtils.isEmpty(uniqueField)&&"id".equals(uniqueField)) {
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityType);
			QFilter searchFilter = new QFilter(uniqueField, "in", fieldValSet);
			DynamicObject[] dys = serviceHelper.query(selectedProperties,
					buildHisQFilter(entityCode, fieldName, entityType, searchFilter).toArray());
			// A null or empty result becomes a new empty list, so callers never receive null.
			if (ObjectUtils.isEmpty(dys)) {
				return new ArrayList<>();
			}
			return ConvertUtils.toList(dys);
		}else {
			return loadBaseDataFromDB(entityType, fieldValSet, fieldName, entityCode, selectedProperties);
		}
	}

	@Override
	public List<DynamicObject> loadBaseDataFromDB(String entityType, Set<String> fieldValSet, String fieldName,
			String entityCode,String selectedProperties) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityType);
		QFilter searchFilter;
		String numberFieldName = AdaptorMetadataCacheHelper.getEntityNumberFieldName(entityType);
		String nameFieldName = AdaptorMetadataCacheHelper.getEntityNameFieldName(entityType);
		// If the entity has neither a number field nor a name field, there is no column to match
		// fieldValSet against, so nothing is queried and an empty list comes back.
		if (StringUtils.isEmpty(numberFieldName) && StringUtils.isEmpty(nameFieldName)) {
			return new ArrayList<>();
		}
		// The number field takes priority; the name field is used only when the entity has no
		// number field.
		if (StringUtils.isNotEmpty(numberFieldName)) {
			searchFilter = new QFilter(numberFieldName, "in", fieldValSet);
		} else {
			searchFilter = new QFilter(nameFieldName, "in", fieldValSet);
		}
		DynamicObject[] dys = serviceHelper.query(selectedProperties,
				buildHisQFilter(entityCode, fieldName, entityType, searchFilter).toArray());
		if (ObjectUtils.isEmpty(dys)) {
			return new ArrayList<>();
		}
		return ConvertUtils.toList(dys);
	}

	@Override
	public List<DynamicObject> query(String midTableNumber, String selectedProperties, Set<Long> idSet) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(midTableNumber);
		DynamicObject[] dys = serviceHelper.query(selectedProperties,
				new QFilter("id", "in", idSet).toArray());
		// A null result becomes an empty list, and otherwise the array elements are copied into a
		// new mutable list.
		if (dys == null) {
			return Lists.newArrayList();
		}
		return Lists.newArrayList(dys);
	}

	@Override
	public void save(List<DynamicObject> midDyList) {
		HRBaseServiceHelper.create("").save(midDyList.toArray(new DynamicObject[] {}));
	}

	@Override
	public DynamicObject generateEmptyDynamicObject(String entityNumber) {
		return new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
	}

	/**
	 * 构建查询过滤条件，目前直接返回传入的默认过滤条件
	 */
	private static QFilter buildHisQFilter(String entityCode, String fieldName, String entityType,
			QFilter defaultQFilter) {
		return defaultQFilter;
	}

	@Override
	public OperationResult executeOperate(OperateOption option, String operationKey, String entityNumber, List<DynamicObject> params) {
		OperationResult operationResult;
		// requiresNew starts a separate transaction for the operation, and the handle is always
		// closed in the finally block.
		TXHandle txHandle = TX.requiresNew();
		try {
			operationResult = OperationServiceHelper.executeOperate(operationKey, entityNumber,
					params.toArray(new DynamicObject[0]), option);
		} catch (Exception ex) {
			// When the operation throws, the new transaction is marked for rollback, the error is
			// logged and null is returned. Callers must therefore check for null as well as catch
			// HRDBSBizException.
			txHandle.markRollback();
			LOG.error("executeOperate  error", ex);
			return null;
		} finally {

			txHandle.close();
		}
		// A result that reports failure is raised as HRDBSBizException, using the result's own
		// message or, if that is blank, a localized default text.
		if (!operationResult.isSuccess()) {
			throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage())
					? operationResult.getMessage()
					: ResManager.loadKDString("调用op失败", "BaseCommonDomainServiceImpl_0", "hdtc-hrdbs-business"));
		}
		return operationResult;
	}

	@Override
	public OperationResult executeOperateNoTransaction(OperateOption option, String operationKey, String entityNumber, List<DynamicObject> params) {
		OperationResult operationResult;
		try {
			// Same flow as the option-taking executeOperate, but no transaction is opened here, so
			// the operation runs within whatever transaction context the caller already has.
			operationResult = OperationServiceHelper.executeOperate(operationKey, entityNumber,
					params.toArray(new DynamicObject[0]), option);
		} catch (Exception ex) {
			LOG.error("executeOperateNoTransaction  error", ex);
			return null;
		}
		if (!operationResult.isSuccess()) {
			throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage())
					? operationResult.getMessage()
					: ResManager.loadKDString("调用op失败", "BaseCommonDomainServiceImpl_0", "hdtc-hrdbs-business"));
		}
		return operationResult;
	}

	@Override
	public OperationResult executeOperate(String operationKey, String entityNumber, List<DynamicObject> params) {
		// Builds a default option with ishasright and skipCheckDataPermission both set to the
		// string true, then delegates to the transactional variant.
		OperateOption option = OperateOption.create();
		option.setVariableValue("ishasright", Boolean.TRUE.toString());
		option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
		return executeOperate(option, operationKey, entityNumber, params);
	}

	@Override
	public DynamicObject[] queryPageCollection(String entityNumber, String selectProperties, QFilter[] qFilters, int pageIndex,
			int pageSize) {
		// Ordered by id so that each pageIndex returns a stable slice of the matching records.
		return BusinessDataServiceHelper.load(entityNumber, selectProperties, qFilters, "id",
				pageIndex, pageSize);
	}
}
