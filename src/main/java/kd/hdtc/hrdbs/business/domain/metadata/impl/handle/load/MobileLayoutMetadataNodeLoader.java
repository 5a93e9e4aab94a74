/*
 * Supplies the origin metadata for a mobile layout. If a layout with the requested number exists,
 * its design metadata is reused; otherwise an empty layout page is created and filled with the
 * node structure of a template layout. All inputs come from the context's base parameter and are
 * read once in field initializers when the loader is built, so the context must already hold a
 * base parameter at construction. The result is stored in the context for later handlers, and
 * handle just delegates to load.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * Title：移动版式元数据加载器</p>
 * Description：移动版式元数据加载器</p>
 */
public class MobileLayoutMetadataNodeLoader extends MetadataHandle {


    /**
     * 实体元数据服务
     */
    private IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);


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
     * 版式id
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
     * Key in the generation parameter's other info whose value is the number of the template
     * layout to copy from.
     */
    private static final String MOBILE_LAYOUT_TPL_NUMBER = "mobile_layout_tpl_number";

    public void load() {
        // An existing layout is used as it is; the template structure is copied only into a newly
        // created one.
        if (metadataEntityService.isExists(metadataNumber)) {
            this.originMetadataNodeMap = metadataEntityService.getDesignMetadata(metadataNumber);
        } else {
            this.originMetadataNodeMap = createMetadata();
            copyTplNode();
        }
        metadataContext.setOriginMetadataNodeMap(originMetadataNodeMap);
    }

    /**
     * 复制模板节点结构
     */
    @SuppressWarnings("unchecked")
    private void copyTplNode() {
        final Map<String, Object> designMetadata = this.metadataEntityService.getDesignMetadata((String) metadataContext.getMetadataGenParam().getOtherInfo(MOBILE_LAYOUT_TPL_NUMBER));
        final List<Map<String, Object>> tplFormMetaItemList = (List<Map<String, Object>>) ((Map<String, Object>) designMetadata.get("formmeta")).get("Items");
        // The first item of each Items list is taken as the root, so both lists must be non-empty
        // or get(0) throws.
        final String tplRootItemId = tplFormMetaItemList.get(0).get("Id").toString();
        final List<Map<String, Object>> formMetaItems = (List<Map<String, Object>>) ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).get("Items");
        final String newRootItemId = formMetaItems.get(0).get("Id").toString();
        // The new root takes the template root's list metadata and plugins by reference, then gets
        // the new layout's name.
        formMetaItems.get(0).put("MobListMeta", tplFormMetaItemList.get(0).get("MobListMeta"));
        formMetaItems.get(0).put("Plugins", tplFormMetaItemList.get(0).get("Plugins"));
        ((Map<String, Object>) formMetaItems.get(0).get("MobListMeta")).put("Name", metadataName);
        // Starts at 1 to skip the template root. Each item is copied shallowly and keeps its own
        // Id, so links between non-root items still hold among the copies. For example, with
        // template root A and new root B, an item with ParentId A becomes B, while one with
        // ParentId C keeps C.
        for (int i = 1; i < tplFormMetaItemList.size(); i++) {
            final Map<String, Object> tplFormMetaItem = tplFormMetaItemList.get(i);
            final String parentId = tplFormMetaItem.get("ParentId").toString();
            final Map<String, Object> newFormMetaItem = new HashMap<>();
            newFormMetaItem.putAll(tplFormMetaItem);
            // 挂在模板根节点下的项改挂到新版式的根节点
            if (tplRootItemId.equals(parentId)) {
                newFormMetaItem.put("ParentId", newRootItemId);
            }
            formMetaItems.add(newFormMetaItem);
        }
    }

    /**
     * 根据元数据生成对应的设计器元数据
     *
     * @return 设计器元数据
     */
    private Map<String, Object> createMetadata() {
        // 创建移动版式的原始元数据并返回
        Map<String, Object> param = new HashMap<>(16);
        // Builds an empty page marked as a layout, bound to the entity, application and business
        // unit from the base parameter; the metadata number becomes its id.
        param.put("pagetype", "Empty");
        param.put("bizappid", getBizAppId());
        param.put("islayout", true);
        param.put("name", metadataName);
        param.put("entityId", entityId);
        param.put("id", metadataNumber);
        param.put("modelType", modelType);
        param.put("bizunitid", bizUnitId);
        return this.metadataEntityService.createDesignMetadata(param);
    }

    private String getBizAppId() {
        String appId = metadataContext.getMetadataGenParam().getBaseParam().getAppId();
        if (StringUtils.isNotBlank(appId)) {
            // The app id is treated as an app number and resolved to a business app id. If it is
            // blank or resolves to blank, the app that owns the parent entity is used instead.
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
