/*
 * Produces the extension's design metadata for the requested number and stores it as the context's
 * origin map. An existing extension is used as loaded. Otherwise the parent form is fetched by the
 * key of its runtime metadata, and all form, entity and entity-tree elements, including nested
 * Items, are flagged as inherited. The top-level properties are then rewritten for the new record.
 * The isv value comes from the context, so IsvInfoHandle must have run before a new extension is
 * built.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.id.ID;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;

/**
 * 加载扩展元数据：已有该编码的扩展时就是它，否则为 parentId 所指表单的新扩展，
 * 表单、实体、实体树元素复制自原表单并标为继承（Inherit）
 */
public class ExtendMetadataNodeLoader extends MetadataHandle {

    private final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    public void load() {
        BaseParam baseParam = getMetadataContext().getMetadataGenParam().getBaseParam();
        Map<String, Object> extMetadata = metadataEntityService.getDesignMetadata(baseParam.getMetadataNumber());
        if (extMetadata == null) {
            extMetadata = newExtension(baseParam);
        }
        getMetadataContext().setOriginMetadataNodeMap(extMetadata);
    }

    private Map<String, Object> newExtension(BaseParam baseParam) {
        String parentId = baseParam.getParentId();
        // parentId is a runtime form id; readRuntimeMeta turns it into the key that
        // getDesignMetadata looks up by.
        Map<String, Object> extMetadata = metadataEntityService.getDesignMetadata(
                MetadataDao.readRuntimeMeta(parentId, MetaCategory.Form).getKey());
        DesignMetadataParser parser = new DesignMetadataParser(extMetadata);
        // inherit changes the lists returned by the parser; the flags reach the returned map only
        // through those same list objects.
        for (List<Map<String, Object>> items : Arrays.asList(parser.getFormMetadata(), parser.getEntityMetadata(),
                parser.getEntityTreeMetadata())) {
            inherit(items);
        }
        // 继承路径：原表单的继承路径加原表单id
        Object parentPath = extMetadata.get("inheritpath");
        // Example: parent path "A" and parent id "B" give "A,B"; a parent with no path gives just
        // "B".
        extMetadata.put("inheritpath", parentPath == null ? parentId : parentPath + "," + parentId);
        // Dropping the parent's version and giving a new id make the map describe a new record,
        // not the parent's.
        extMetadata.remove("version");
        extMetadata.put("id", ID.genStringId());
        extMetadata.put("number", baseParam.getMetadataNumber());
        extMetadata.put("name", baseParam.getMetadataName());
        extMetadata.put("parentid", parentId);
        extMetadata.put("isv", getMetadataContext().getIsvId());
        extMetadata.put(MetaNodeConstants.BIZ_UNIT_ID_SYM, baseParam.getBizUnitId());
        return extMetadata;
    }

    @SuppressWarnings("unchecked")
    private static void inherit(List<Map<String, Object>> items) {
        for (Map<String, Object> item : items) {
            item.put(MetaNodeConstants.INHERIT, Boolean.TRUE);
            if (item.get("Items") instanceof List) {
                inherit((List<Map<String, Object>>) item.get("Items"));
            }
        }
    }

    @Override
    public void handle() {
        load();
    }
}
