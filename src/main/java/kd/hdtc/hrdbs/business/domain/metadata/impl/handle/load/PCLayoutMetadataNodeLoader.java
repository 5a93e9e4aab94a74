/*
 * Supplies the origin metadata for a PC layout. The design metadata of an existing layout with the
 * requested number is reused; otherwise a new layout page of type Inherit is created through the
 * designer data service. Inputs are read from the context's base parameter once, at construction.
 * After the origin map is stored in the context, the form plugins from the generation parameter
 * are added to the context's root node.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.designer.dao.DesignerData;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * Title：PC版式元数据加载器</p>
 * Description：PC版式元数据加载器</p>
 */
public class PCLayoutMetadataNodeLoader extends MetadataHandle {


    /**
     * 实体元数据服务
     */
    private IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    /**
     * 元数据服务
     */
    public static final DesignerData designerData = new DesignerData();


    /**
     * 原元数据
     */
    private Map<String, Object> originMetadataNodeMap;

    /**
     * 元数据生成上下文
     */
    private MetadataContext metadataContext = MetadataContext.get();

    /**
     * 父节点id
     */
    private String parentId = metadataContext.getMetadataGenParam().getBaseParam().getParentId();

    /**
     * PC版式id
     */
    private String metadataNumber = metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber();

    /**
     * 版式标题
     */
    private String metadataName = metadataContext.getMetadataGenParam().getBaseParam().getMetadataName();

    /**
     * 所属业务组织
     */
    private String bizUnitId = metadataContext.getMetadataGenParam().getBaseParam().getBizUnitId();

    /**
     * 模型类型
     */
    private String modelType = metadataContext.getMetadataGenParam().getBaseParam().getModelType();

    /**
     * 实体id
     */
    private String entityId = metadataContext.getMetadataGenParam().getBaseParam().getEntityId();


    /**
     * 表单插件参数
     */
    private final List<FormPluginParam> formPluginParamList = metadataContext.getMetadataGenParam().getFormPluginParamList();

    public void load() {
        if (metadataEntityService.isExists(metadataNumber)) {
            this.originMetadataNodeMap = metadataEntityService.getDesignMetadata(metadataNumber);
        } else {
            this.originMetadataNodeMap = createMetadata();
        }
        metadataContext.setOriginMetadataNodeMap(originMetadataNodeMap);
        // Runs after the origin map is set in the context and on both branches, so plugins are
        // added even to a layout that already existed.
        getMetadataContext().getRootNode().addFormPlugin(getMetadataContext().getMetadataGenParam().getFormPluginParamList());
    }

    /**
     * 根据元数据生成对应的设计器元数据
     *
     * @return 设计器元数据
     */
    private Map<String, Object> createMetadata() {
        // 创建PC版式的原始元数据并返回
        Map<String, Object> param = new HashMap<>(16);
        // Unlike the mobile loader, the page type is Inherit, isRuntime is set, and creation goes
        // straight to the designer data service.
        param.put("pagetype", "Inherit");
        param.put("bizappid", getBizAppId());
        param.put("islayout", true);
        param.put("name", metadataName);
        param.put("entityId", entityId);
        param.put("id", metadataNumber);
        param.put("modelType", modelType);
        param.put("isRuntime", true);
        param.put("bizunitid", bizUnitId);
        return designerData.createOriginalLayout(param);
    }

    private String getBizAppId() {
        String appId = metadataContext.getMetadataGenParam().getBaseParam().getAppId();
        // The app id is read as an app number. When it is blank or cannot be resolved, the app of
        // the parent entity is used.
        if (StringUtils.isNotBlank(appId)) {
            String bizAppId = BizAppServiceHelp.getAppIdByAppNumber(appId);
            if (StringUtils.isNotBlank(bizAppId)) {
                return bizAppId;
            }
        }
        return this.metadataEntityService.getAppInfoByEntityId(parentId).getId();
    }

    @Override
    public void handle() {
        load();
    }
}
