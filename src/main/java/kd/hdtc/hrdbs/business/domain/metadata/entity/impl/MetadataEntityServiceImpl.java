package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.designer.dao.DesignerData;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 元数据实体服务实现
 */
public class MetadataEntityServiceImpl implements IMetadataEntityService {

    private final DesignerData designerData = new DesignerData();

    @Override
    public Map<String, Object> getDesignMetadata(String number) {
        return designerData.load(number);
    }

    @Override
    public boolean isExists(String number) {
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
        throw new UnsupportedOperationException("TODO app job");
    }

    @Override
    public DynamicObject getNewExtAppMeta(String appNumber) {
        throw new UnsupportedOperationException("TODO app job");
    }

    @Override
    public DynamicObject getHRExtAppMeta(String appNumber) {
        throw new UnsupportedOperationException("TODO app job");
    }

    @Override
    public Map<String, Object> saveExtAppMeta(DynamicObject appMeta) {
        throw new UnsupportedOperationException("TODO app job");
    }

    @Override
    public List<String> getIsvExtAppNumberList(String appNumber) {
        throw new UnsupportedOperationException("TODO app job");
    }

    @Override
    public Map<String, Object> save(Map<String, Object> designMetadata) {
        return designerData.save(designMetadata);
    }
}
