/*
 * Application-level entry point that turns four kinds of request into calls on the dynamic
 * metadata domain service and the platform's metadata helpers: metadata generation, field
 * deletion, query source creation and extension-app menu creation. generate and
 * deleteMetadataProperty follow one pattern. Each runs an optional ISV guard, records a log row as
 * processing, lets the domain call fill a shared MetadataGenResult, then calls updateLog to close
 * the row as success or failure. generateQuery builds a form view with no visible page, primes its
 * page cache with relation, operation and permission data, and lets the platform's query helper
 * save it. createExtIsvMenu resolves the extension app, adds one page menu under a sibling's
 * parent and saves the app with a thread-scoped flag.
 */
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.designer.query.QueryDynSourcePlugIn;
import kd.bos.designer.query.QueryMetadataHelper;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.util.ConfigurationUtil;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.IMetadataLogDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.business.domain.metadata.impl.validator.ParamValidator;
import kd.hdtc.hrdbs.common.constants.CtsQueryDynSourceConstants;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.enums.MetadataOperateStatusEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;
import kd.hdtc.hrdbs.common.util.MetadataGenParamUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang.BooleanUtils;

/**
 * 动态元数据服务实现类
 *
 *
 */
public class DynamicMetadataApplicationServiceImpl implements IDynamicMetadataApplicationService {

    private static final Log LOG = LogFactory.getLog(DynamicMetadataApplicationServiceImpl.class);
    private static final String PARAM_MENU_NAME = "menuName";
    private static final String PARAM_TYPE_LIST = "ListShowParameter";
    private static final String DEFAULT_VECTOR_IMAGE = "kdfont kdfont-tongyongtubiao5";
    private static final String DEFAULT_ICON_SHORTCUT = "/icons/pc/application/tysj3_48_48.png";
    /**
     * Thread-cache key that is present only while saveAppMetadata is saving and is removed
     * afterwards.
     */
    private static final String IGNORE_EXT_APP_KEY = "AppMetaDao.querySubApp.ignoreExtApp";
    /**
     * Length of the random menu number: the first ten hex characters of a UUID with its dashes
     * removed.
     */
    private static final int MENU_NUMBER_LENGTH = 10;
    /**
     * Configuration key. When its value is the string true, generate and deleteMetadataProperty
     * refuse to run under the ISV id checked there.
     */
    private static final String REFUSE_KD_GENERATE_METADATA = "refuse_kd_generate_metadata";

    /**
     * Both domain services are looked up once per instance through ServiceFactory and are shared
     * by every public method.
     */
    private final IDynamicMetadataDomainService dynamicMetadataDomainService =
            ServiceFactory.getService(IDynamicMetadataDomainService.class);
    private final IMetadataLogDomainService metadataLogDomainService =
            ServiceFactory.getService(IMetadataLogDomainService.class);

    /**
     * Generates metadata of the type given in the base param. Validation failures return early
     * with no log row; otherwise a log row spans the domain call.
     */
    @Override
    public MetadataGenResult generate(MetadataGenParam metadataGenParam) {
        MetadataGenResult metadataGenResult = MetadataGenResult.success();

        // The guard applies only when the configuration value equals true exactly, case-sensitive.
        // Any other value, or no value, lets every ISV through.
        String refuseKdGenerateMetadata = ConfigurationUtil.getString(REFUSE_KD_GENERATE_METADATA);
        if (Boolean.TRUE.toString().equals(refuseKdGenerateMetadata)) {
            // The exception is thrown before any logging, so a refused call leaves no log row.
            if ("kingdee".equals(ISVService.getISVInfo().getId())) {
                throw new HRDBSBizException("can not generate metadata use current isv, isv = kingdee");
            }
        }

        // 处理参数
        MetadataGenParamUtils.handleBaseDataPropParam(metadataGenParam);

        // 参数校验
        new ParamValidator(metadataGenParam, metadataGenResult).validate();
        // Validation errors are collected in the result rather than thrown. They are only logged
        // as a warning and the failed result is returned, so invalid input never creates a log
        // row.
        if (!metadataGenResult.isSuccess()) {
            String msg = "param validate error :" + String.join(",", metadataGenResult.getMsgList());
            LOG.warn(msg);
            return metadataGenResult;
        }

        // 记录元数据构造日志
        Long metadataCreateLogId =
                metadataLogDomainService.recordLog(metadataGenParam.getBaseParam().getMetadataNumber(),
                        metadataGenParam.getMetadataOperateTypeEnum(), MetadataOperateStatusEnum.PROCESSING);

        // Dispatch by generation type; each domain method writes success or messages into the same
        // result object. Any type not matched above, including null, falls through to middle-table
        // generation.
        if (MetadataGenTypeEnum.NORMAL_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generateNormalMetadata(metadataGenParam, metadataGenResult);
        } else if (MetadataGenTypeEnum.EXTEND_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generateExtendMetadata(metadataGenParam, metadataGenResult);
        } else if (MetadataGenTypeEnum.EXTEND_ENTRY_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generateExtendEntryMetadata(metadataGenParam, metadataGenResult);
        } else if (MetadataGenTypeEnum.MOBILE_LAYOUT_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generateMobileLayoutMetadata(metadataGenParam, metadataGenResult);
        } else if (MetadataGenTypeEnum.EXTEND_MOBILE_LAYOUT_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generateExtendMobileLayoutMetadata(metadataGenParam, metadataGenResult);
        } else if (MetadataGenTypeEnum.PC_LAYOUT_METADATA == metadataGenParam.getBaseParam().getType()) {
            dynamicMetadataDomainService.generatePCLayoutMetadata(metadataGenParam, metadataGenResult);
        } else {
            dynamicMetadataDomainService.generateMiddleTable(metadataGenParam, metadataGenResult);
        }
        // Closes the processing log row using the outcome the domain call recorded. An exception
        // thrown by the domain call skips this step, and the row keeps its processing status.
        updateLog(metadataGenResult, metadataCreateLogId);
        return metadataGenResult;
    }

    /**
     * 元数据删除字段
     *
     * @param metadataGenParam metadataGenParam
     * @return metadataGenResult
     */
    @Override
    public MetadataGenResult deleteMetadataProperty(MetadataGenParam metadataGenParam) {
        MetadataGenResult metadataGenResult = MetadataGenResult.success();

        String refuseKdGenerateMetadata = ConfigurationUtil.getString(REFUSE_KD_GENERATE_METADATA);
        if (Boolean.TRUE.toString().equals(refuseKdGenerateMetadata)) {
            if ("kingdee".equals(ISVService.getISVInfo().getId())) {
                throw new HRDBSBizException("can not generate metadata use current isv, isv = kingdee");
            }
        }

        // 记录元数据构造日志
        Long metadataCreateLogId =
                metadataLogDomainService.recordLog(metadataGenParam.getBaseParam().getMetadataNumber(),
                        metadataGenParam.getMetadataOperateTypeEnum(), MetadataOperateStatusEnum.PROCESSING);
        // Unlike generate, no parameter handling or validation runs here. The domain service
        // receives the raw param and reports problems through the result.
        dynamicMetadataDomainService.deletePropertyMetadata(metadataGenParam, metadataGenResult);

        updateLog(metadataGenResult, metadataCreateLogId);
        return metadataGenResult;
    }

    /**
     * Marks the log row succeeded, or failed with all result messages joined by semicolons; for
     * example, messages a and b are stored as a;b.
     */
    private void updateLog(MetadataGenResult metadataGenResult, Long metadataCreateLogId) {
        if (metadataGenResult.isSuccess()) {
            metadataLogDomainService.success(metadataCreateLogId);
        } else {
            metadataLogDomainService.fail(metadataCreateLogId, String.join(";", metadataGenResult.getMsgList()));
        }
    }

    /**
     * Delegates directly; the flag decides whether the table structure is dropped as well.
     */
    @Override
    public void deleteMetadata(String dynMetadataId, boolean isDelTable) {
        dynamicMetadataDomainService.deleteMetadata(dynMetadataId, isDelTable);
    }

    /**
     * Delegates to the domain service, which also serves createExtIsvMenu to resolve the extension
     * app number.
     */
    @Override
    public String getOrCreateExtIsvAppId(String metadataAppId) {
        return dynamicMetadataDomainService.getOrCreateExtIsvAppId(metadataAppId);
    }

    @Override
    public void generateQuery(QueryMetadataGenParam queryMetadataGenParam, DynamicObject ctsQueryDynSource) {
        // 构建查询动态源表单视图，用于保存对应元数据
        FormShowParameter parameter = buildCtsQueryDynFormShowParameter(queryMetadataGenParam);

        // The page cache is attached before initialize, because every value below is written
        // through view.getPageCache(). The form config is loaded for the form id set by
        // buildCtsQueryDynFormShowParameter.
        IFormView view = parameter.createView();
        view.addService(IPageCache.class, new PageCache(""));
        parameter.setFormConfig(FormMetadataCache.getFormConfig(parameter.getFormId()));
        view.initialize(parameter);

        // 将元数据信息的基础信息放入表单模型
        IDataModel dataModel = view.getModel();
        // Seeds the model with the caller's query source object. Its entries feed the relation
        // cache, and its mainentityalias selects the designer metadata used for operations.
        dataModel.createNewData(ctsQueryDynSource);

        QueryMetadataHelper queryMetadataHelper = new QueryMetadataHelper();
        // The plugin is bound to this view by hand so that saveQueryMetadata works against the
        // same view and model prepared here.
        QueryDynSourcePlugIn plugin = new QueryDynSourcePlugIn();
        plugin.setView(view);

        // 添加关联关系
        Map<String, List<Map<String, Object>>> relationConditionCache
                = buildQueryRelationConditionCache(ctsQueryDynSource);
        // Relations are stored as JSON under a fixed cache key, keyed by parent alias and child
        // entity number.
        view.getPageCache().put("QueryDynSourcePlugInCache", SerializationUtils.toJsonString(relationConditionCache));

        // 生成操作、权限等信息
        Map<String, Object> fromMetaDataMap = MetadataUtils.getDesignerMetadata(
                ctsQueryDynSource.getString("mainentityalias"));

        // Only the operation list from buildOps is cached. The permission slot is set to null, and
        // the permission control and dimension entries come from the fixed maps built below.
        Map<String, Object> ops = buildOps(fromMetaDataMap);
        view.getPageCache().put("operations_control_val",
                SerializationUtils.toJsonString(ops.get("operations_control_val")));
        view.getPageCache().put("permission_control_val", null);

        view.getPageCache().put("PermissionControl", SerializationUtils.toJsonString(getQueryControlPermCache()));
        view.getPageCache().put("PermissionDimension", SerializationUtils.toJsonString(getQueryPermissionPermCache()));

        // The group field is set to the caller's unit id just before saving, after all cache
        // preparation is done.
        dataModel.setValue("group", queryMetadataGenParam.getCurrentUnitId());
        // 保存
        queryMetadataHelper.saveQueryMetadata(plugin, dataModel);
    }

    /**
     * Builds a permission-control descriptor with a fresh short id and every control switch off.
     * Like getQueryPermissionPermCache, it wraps the descriptor under a value key.
     */
    private Map<String, Object> getQueryControlPermCache() {
        Map<String, Object> permissionControl = new HashMap<>();
        permissionControl.put("_Type_", "PermissionControl");
        permissionControl.put("Id", Uuid8.generateShortUuid());
        permissionControl.put("Key", "PermissionControl");
        permissionControl.put("Name", ResManager.loadKDString( "控制功能权限", "DynamicMetadataApplicationServiceImpl_0", "hdtc-hrdbs-business", new Object[0]));
        permissionControl.put("ControlFunction", false);
        permissionControl.put("ForbidDataPerm", false);
        permissionControl.put("AnonymousUserControl", false);
        Map<String, Object> permissionControlPara = new HashMap<>();
        permissionControlPara.put("value", permissionControl);
        return permissionControlPara;
    }

    /**
     * Dimension descriptor with empty dimension fields, DIM_NULL control and an empty publish-app
     * list held as JSON text.
     */
    private Map<String, Object> getQueryPermissionPermCache() {
        Map<String, Object> permissionDIM = new HashMap<>();
        permissionDIM.put("_Type_", "PermissionDimension");
        permissionDIM.put("DataDimension", "");
        permissionDIM.put("DataDimensionField", "");
        permissionDIM.put("DataAssistDimension", "");
        permissionDIM.put("DimensionControl", "DIM_NULL");
        permissionDIM.put("DataAssistDimensionField", "");
        permissionDIM.put("Key", "PermissionDimension");
        permissionDIM.put("Name", ResManager.loadKDString( "维度控制", "DynamicMetadataApplicationServiceImpl_1", "hdtc-hrdbs-business", new Object[0]));
        permissionDIM.put("PublishApps", "[]");
        Map<String, Object> permissionDIMPara = new HashMap<>();
        permissionDIMPara.put("value", permissionDIM);
        return permissionDIMPara;
    }

    /**
     * Pairs relation entry rows and condition entry rows by index, so the condition entry needs at
     * least as many rows as the relation entry. Each pair yields one key of the form
     * parentAlias:childNumber mapped to a list holding a single condition; for example, parent a
     * with child b gives the key a:b. A repeated parent and child pair replaces the earlier list,
     * so only the last condition for that pair survives.
     */
    private Map<String, List<Map<String, Object>>> buildQueryRelationConditionCache(DynamicObject ctsQueryDynSource) {
        Map<String, List<Map<String, Object>>> queryDataMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection queryRelationCollection =
                ctsQueryDynSource.getDynamicObjectCollection("queryrelationenrtry");

        DynamicObjectCollection conditionCollection =
                ctsQueryDynSource.getDynamicObjectCollection("queryrelaconditionentry");
        for (int i = 0; i < queryRelationCollection.size(); i++) {
            DynamicObject queryRelation = queryRelationCollection.get(i);
            DynamicObject condition = conditionCollection.get(i);

            List<Map<String, Object>> cons = Lists.newArrayListWithExpectedSize(1);
            String parentNumber = queryRelation.getString("parententityalias");
            // 封装关联关系条件
            Map<String, Object> conditionMap = new HashMap<>(16);
            conditionMap.put("parentField", condition.get("relaparententityprop"));
            conditionMap.put("conditionField", condition.get("relaconditiontype"));
            conditionMap.put("childField", condition.get("relachildentityprop"));
            cons.add(conditionMap);
            String childEntityNumber = queryRelation.getString("childentitynumber");
            queryDataMap.put(parentNumber + ":" + childEntityNumber, cons);
        }
        return queryDataMap;
    }

    /**
     * Reads only the first entity of the source designer metadata. It keeps operations whose
     * OperationType is one of the inner operation keys, and their PermissionItemId values select
     * the PermissionItems with matching ItemId. For example, if one qualifying operation points to
     * item p1, the result holds that operation and the item whose ItemId is p1. Missing Operations
     * yields two empty lists; missing PermissionItems leaves only the permission list empty.
     */
    private Map<String, Object> buildOps(Map<String, Object> sourceMetaData) {
        // 设计器源数据解析
        DesignMetadataParser sourceDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
        List<Map<String, Object>> entityMetadataList = sourceDesignMetadataParser.getEntityMetadata();

        List<Map<String, Object>> operationList = new ArrayList<>();
        List<Map<String, String>> curPermList = new ArrayList<>();
        List<Map<String, Object>> entityOperationList = (List<Map<String, Object>>) entityMetadataList.get(0).get(
                "Operations");

        List<Map<String, String>> permissionItemsList = (List<Map<String, String>>) entityMetadataList.get(0).get(
                "PermissionItems");

        if (entityOperationList != null) {
            List<String> innerOperationKeysList = Arrays.asList(CtsQueryDynSourceConstants.INNER_OPERATION_KEYS);
            List<String> innerPermissionKeysList = new ArrayList<>();

            for (Map<String, Object> operationMap : entityOperationList) {
                if (innerOperationKeysList.contains(operationMap.get("OperationType"))) {
                    operationList.add(operationMap);
                    innerPermissionKeysList.add((String) operationMap.get("PermissionItemId"));
                }
            }

            if (permissionItemsList != null) {
                for (Map<String, String> permMap : permissionItemsList) {
                    if (innerPermissionKeysList.contains(permMap.get("ItemId"))) {
                        curPermList.add(permMap);
                    }
                }
            }

        }

        // ImmutableMap rejects null values; both lists are created before any branch, so they are
        // never null here.
        return ImmutableMap.<String, Object>builder()
                .put("operations_control_val", operationList)
                .put("permission_control_val", curPermList)
                .build();
    }

    /**
     * 构建查询动态源表单的显示参数
     *
     * @param queryMetadataGenParam 入参
     * @return 表单显示参数
     */
    private FormShowParameter buildCtsQueryDynFormShowParameter(QueryMetadataGenParam queryMetadataGenParam) {
        // The view always targets the cts_querydynsource form in the cts app. The caller's
        // business app number is converted to an app id for the custom parameter.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("cts_querydynsource");
        parameter.setAppId("cts");
        parameter.setCustomParam("currentBizAppId",
                BizAppServiceHelp.getAppIdByAppNumber(queryMetadataGenParam.getCurrentBizAppNumber()));
        parameter.setCustomParam("currentUnitId", queryMetadataGenParam.getCurrentUnitId());
        return parameter;
    }

    /**
     * Reads the runtime form first and throws if it is absent. The menu goes into the extension
     * app returned by the domain service; when that app number differs from the given app's
     * number, the extension app is loaded by its id. The parent comes from the sibling menu. If a
     * menu already opens this form, the method returns the app number without saving.
     */
    @Override
    public String createExtIsvMenu(String appId, String formId, String brotherMenuId, LocaleString menuName) {

        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        if (formMetadata == null) {
            LOG.error("form metadata not found, formId={}", formId);
            throw new HRDBSBizException("form metadata not found, formId=" + formId);
        }

        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(appId, true);

        String extIsvAppNumber = dynamicMetadataDomainService.getOrCreateExtIsvAppId(appMetadata.getNumber());

        if (!extIsvAppNumber.equals(appMetadata.getNumber())) {
            appMetadata =
                    AppMetaServiceHelper.loadAppMetadataById(BizAppServiceHelp.getAppIdByAppNumber(extIsvAppNumber),
                            true);
        }
        List<AppMenuElement> appMenus = appMetadata.getAppMenus();
        // The parent is looked up before the duplicate check. A sibling id not found among the
        // menus gives a null parent.
        String parentId = findParentId(appMenus, brotherMenuId);

        if (appMenus.stream().anyMatch(appMenu -> StringUtils.equals(formMetadata.getId(), appMenu.getFormId()))) {
            LOG.info("menu already exists, extIsvAppNumber={}, formId={}", extIsvAppNumber, formMetadata.getId());
            return extIsvAppNumber;
        }
        // menuName is passed twice, as the name and as the description. When it is null, the name
        // falls back to the form's name while the description stays null.
        AppMenuElement newMenu = buildMenuElement(formMetadata, menuName, parentId, appMenus, menuName);
        appMenus.add(newMenu);

        // The save is reached only when a new menu was appended.
        saveAppMetadata(appMetadata);

        return extIsvAppNumber;
    }

    private AppMenuElement buildMenuElement(FormMetadata formMetadata, LocaleString menuName, String parentId,
                                            List<AppMenuElement> appMenus, LocaleString desc) {
        short seq = calcNextSeq(appMenus, parentId);
        menuName = (menuName == null) ? formMetadata.getName() : menuName;

        AppMenuElement menu = AppMetaServiceHelper.CreateBlankAppMenuElement();
        menu.setName(menuName);
        menu.setCaption(menuName);
        menu.setDescription(desc);

        menu.setMenuType("page");
        // The number is random, not derived from the form, so calling this again for the same form
        // would give a different number.
        menu.setNumber(UUID.randomUUID().toString().replace("-", "").substring(0, MENU_NUMBER_LENGTH));
        menu.setFormId(formMetadata.getId());
        menu.setFormNumber(formMetadata.getKey());
        menu.setFormName(formMetadata.getName().getLocaleValue());
        menu.setParentId(parentId);
        menu.setSeq(seq);
        menu.setOpenType(ShowType.MainNewTabPage.name());
        menu.setParameterType(PARAM_TYPE_LIST);

        menu.setVisible("true");
        menu.setPermission(null);
        menu.setVectorImage(DEFAULT_VECTOR_IMAGE);
        menu.setIconShortcut(DEFAULT_ICON_SHORTCUT);
        return menu;

    }

    /**
     * Returns the parent id of the first menu whose id equals the sibling id, or null when none
     * matches.
     */
    private String findParentId(List<AppMenuElement> appMenus, String menuId) {
        return appMenus.stream()
                .filter(m -> HRStringUtils.equals(m.getId(), menuId))
                .findFirst()
                .map(AppMenuElement::getParentId)
                .orElse(null);
    }

    /**
     * Next sequence among menus with the same parent: the highest existing seq plus one, capped at
     * Short.MAX_VALUE. For example, siblings at 3 and 7 give 8; a sibling at 32767 gives 32767
     * again; no siblings give 1.
     */
    private short calcNextSeq(List<AppMenuElement> appMenus, String parentId) {
        Optional<Short> maxSeq = appMenus.stream()
                .filter(m -> HRStringUtils.equals(m.getParentId(), parentId))
                .map(AppMenuElement::getSeq).max(Comparator.naturalOrder());
        if (maxSeq.isPresent()) {
            short current = maxSeq.get();
            return (short) (current >= Short.MAX_VALUE ? Short.MAX_VALUE : current + 1);
        } else {
            return 1;
        }
    }

    /**
     * The ignore flag is in the thread cache only during the save. It is removed in finally, so it
     * does not stay for later work on this thread even when the save fails or throws. A missing or
     * non-true success entry counts as failure, and the returned message is thrown.
     */
    private void saveAppMetadata(AppMetadata appMetadata) {
        ThreadCache.put(IGNORE_EXT_APP_KEY,"true");
        try {
            Map<String, Object> save = AppMetaServiceHelper.save(appMetadata);
            if (BooleanUtils.isNotTrue((Boolean) save.get("success"))) {
                throw new HRDBSBizException((String) save.get("message"));
            }
        } finally {
            ThreadCache.remove(IGNORE_EXT_APP_KEY);
        }
    }
}
