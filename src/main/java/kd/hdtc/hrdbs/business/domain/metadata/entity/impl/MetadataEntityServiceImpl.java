/*
 * Reads and saves designer metadata through one DesignerData and manages extension applications
 * stored in the bos_devportal_bizapp entity. Extension apps are found by following extendbizappid
 * links from the base app level by level, limited to the current ISV. New extension apps are built
 * unsaved from the base app's id and name with a suffixed number, and saveExtAppMeta runs the save
 * operation on them. saveAppUnit writes or updates the single row linking a form to a business
 * unit and an app.
 */
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.designer.dao.DesignerData;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 元数据实体服务实现
 */
public class MetadataEntityServiceImpl implements IMetadataEntityService {

    private static final String BIZ_APP_ENTITY = "bos_devportal_bizapp";
    // 人力云扩展应用编码后缀，重复时再加一到两位数字（MetaNodeConstants.HR_APP_SUFFIX）
    private static final String HR_EXT_SUFFIX = "_exthr";

    private final DesignerData designerData = new DesignerData();

    @Override
    public Map<String, Object> getDesignMetadata(String number) {
        return designerData.load(number);
    }

    @Override
    public boolean isExists(String number) {
        // Existence is tested by loading the whole design metadata and checking it is not null.
        return designerData.load(number) != null;
    }

    @Override
    public Map<String, Object> createDesignMetadata(Map<String, Object> param) {
        return designerData.createOriginalLayout(param);
    }

    @Override
    public AppInfo getAppInfoByEntityId(String entityId) {
        // 实体id -> 实体编码 -> 运行时实体所属应用编码
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(formMetadata.getKey());
        return AppMetadataCache.getAppInfo(entityType.getAppId());
    }

    @Override
    public void saveAppUnit(String metadataId, String bizUnitId, String appId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(MetaNodeConstants.BOS_DEVPORTAL_UNITRELFORM);
        // Looks up this form's existing row first, so a second call updates the same row instead
        // of adding another; only a newly created row gets the form id set.
        DynamicObject unitRelForm = helper.queryOne("*", new QFilter(MetaNodeConstants.FORM, "=", metadataId));
        if (unitRelForm == null) {
            unitRelForm = helper.generateEmptyDynamicObject();
            unitRelForm.set(MetaNodeConstants.FORM, metadataId);
        }
        unitRelForm.set(MetaNodeConstants.BIZ_UNIT, bizUnitId);
        unitRelForm.set(MetaNodeConstants.BIZ_APP, appId);
        helper.saveOne(unitRelForm);
    }

    @Override
    public AppInfo getIsvExtAppInfo(String appNumber) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
        // A missing app (null) or one already owned by the current ISV is returned as is.
        // Otherwise the first extension in the level-ordered list is used, which is the one
        // closest to the base app, or null when the ISV has none.
        if (appInfo == null || ISVService.getISVInfo().getId().equals(appInfo.getIsv())) {
            return appInfo;
        }
        return getIsvExtAppNumberList(appNumber).stream().findFirst().map(AppMetadataCache::getAppInfo).orElse(null);
    }

    @Override
    public DynamicObject getNewExtAppMeta(String appNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(BIZ_APP_ENTITY);
        // The base app supplies the name and the id that extendbizappid points at. The new object
        // is only built here, not saved, and its number is the base number plus
        // MetaNodeConstants.EXT_SUFFIX.
        DynamicObject app = helper.queryOne("id,name", new QFilter("number", "=", appNumber));
        DynamicObject extApp = helper.generateEmptyDynamicObject();
        extApp.set("number", appNumber + MetaNodeConstants.EXT_SUFFIX);
        extApp.set("name", app.get("name"));
        extApp.set("isv", ISVService.getISVInfo().getId());
        extApp.set("extendbizappid", app.getString("id"));
        return extApp;
    }

    @Override
    public DynamicObject getHRExtAppMeta(String appNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(BIZ_APP_ENTITY);
        String number = appNumber + HR_EXT_SUFFIX;
        // Tries appNumber + "_exthr", then "_exthr1", "_exthr2" and so on while the candidate is
        // already taken. Example: if "hr_exthr" and "hr_exthr1" exist, the number becomes
        // "hr_exthr2". At most 99 numbered suffixes are tried.
        for (int i = 1; i < 100 && helper.isExists(new QFilter("number", "=", number)); i++) {
            number = appNumber + HR_EXT_SUFFIX + i;
        }
        // Reuses getNewExtAppMeta for the name, the isv and the link to the base app, then
        // replaces its number with the free one found above.
        DynamicObject extApp = getNewExtAppMeta(appNumber);
        extApp.set("number", number);
        return extApp;
    }

    @Override
    public Map<String, Object> saveExtAppMeta(DynamicObject appMeta) {
        // Runs the platform "save" operation on the single app object. The outcome is returned as
        // a map of success flag and message, not thrown.
        OperationResult result = OperationServiceHelper.executeOperate("save", BIZ_APP_ENTITY,
                new DynamicObject[]{appMeta}, OperateOption.create());
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put(MetaNodeConstants.SUCCESS, result.isSuccess());
        resultMap.put("message", result.getMessage());
        return resultMap;
    }

    /**
     * 当前isv的扩展应用（含扩展其扩展应用的），按层次先后
     */
    @Override
    public List<String> getIsvExtAppNumberList(String appNumber) {
        // Breadth-first walk. It starts from the app with the given number, then repeatedly
        // fetches the current ISV's apps whose extendbizappid is among the previous level's ids,
        // until a level comes back empty. Example: base A extended by B, and B extended by C, both
        // by this ISV, gives [B, C]. Extensions by other ISVs are never returned, and their own
        // extensions are not followed.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(BIZ_APP_ENTITY);
        QFilter isvFilter = new QFilter("isv", "=", ISVService.getISVInfo().getId());
        List<String> numbers = new ArrayList<>();
        DynamicObject[] apps = helper.query("id", new QFilter[]{new QFilter("number", "=", appNumber)});
        // An unknown app number gives an empty first level, so the list is empty.
        while (apps.length > 0) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject app : apps) {
                ids.add(app.getPkValue());
            }
            apps = helper.query("id,number", new QFilter[]{new QFilter("extendbizappid", "in", ids), isvFilter});
            for (DynamicObject app : apps) {
                numbers.add(app.getString("number"));
            }
        }
        return numbers;
    }

    @Override
    public Map<String, Object> save(Map<String, Object> designMetadata) {
        return designerData.save(designMetadata);
    }
}
