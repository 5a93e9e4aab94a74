/*
 * Resolves the design metadata for the requested number and stores it as the context's origin map;
 * when none exists, it builds one from a template by stripping the sample elements. load starts
 * from the base template number. handle resolves the mid template from its runtime form id, then
 * sets the business app from the parent entity's app and may copy the model type back into the
 * request. The isv value is read from the context, so IsvInfoHandle must have run first for a new
 * record to carry it.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.id.ID;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 加载元数据：已有该编码的元数据时就是它（原地修改后保存），否则为模板的骨架：
 * load 用基础模板，handle（中间表）用中间表模板 MID_TEMP_ID
 */
public class OriginMetadataNodeLoader extends MetadataHandle {

    private final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    public void load() {
        load(BaseTemplateMetadataNodeLoader.BASE_TEMPLATE_NUMBER);
    }

    /**
     * Returns the same map object that was stored, so puts made by handle afterwards are visible
     * through the context.
     */
    private Map<String, Object> load(String templateNumber) {
        BaseParam baseParam = getMetadataContext().getMetadataGenParam().getBaseParam();
        Map<String, Object> originMetadataNodeMap = metadataEntityService.getDesignMetadata(baseParam.getMetadataNumber());
        if (originMetadataNodeMap == null) {
            originMetadataNodeMap = newMetadata(baseParam, templateNumber);
        }
        getMetadataContext().setOriginMetadataNodeMap(originMetadataNodeMap);
        return originMetadataNodeMap;
    }

    /**
     * 模板骨架：去掉样例节点（实体中根以外的元素，及表单、实体树中与它们同id的元素），根换新id，
     * 写入请求的编码、名称（也写入根元素）、业务单元和当前开发商
     */
    private Map<String, Object> newMetadata(BaseParam baseParam, String templateNumber) {
        Map<String, Object> template = metadataEntityService.getDesignMetadata(templateNumber);
        DesignMetadataParser parser = new DesignMetadataParser(template);
        List<Map<String, Object>> entityItems = parser.getEntityMetadata();
        // The first entity element is taken as the root; every other entity element counts as a
        // sample.
        Object templateId = entityItems.get(0).get(MetaNodeConstants.ID);
        Set<Object> sampleIds = entityItems.stream().skip(1).map(item -> item.get(MetaNodeConstants.ID)).collect(Collectors.toSet());
        String id = ID.genStringId();
        for (List<Map<String, Object>> items : Arrays.asList(parser.getFormMetadata(), entityItems, parser.getEntityTreeMetadata())) {
            // Form and tree elements are removed by matching the entity samples' ids, so form-only
            // elements with other ids stay. Example: entity [R, F1, F2] removes F1 and F2 from all
            // three lists.
            items.removeIf(item -> sampleIds.contains(item.get(MetaNodeConstants.ID)));
            for (Map<String, Object> item : items) {
                // The root's id is replaced in all three lists, together with its key and name.
                if (templateId.equals(item.get(MetaNodeConstants.ID))) {
                    item.put(MetaNodeConstants.ID, id);
                    item.put(MetaNodeConstants.KEY, baseParam.getMetadataNumber());
                    item.put(MetaNodeConstants.NAME, baseParam.getMetadataName());
                }
                // Elements that hung directly under the old root id are moved to the new one;
                // deeper children keep their parent ids.
                if (templateId.equals(item.get(MetaNodeConstants.PARENT_ID))) {
                    item.put(MetaNodeConstants.PARENT_ID, id);
                }
            }
        }
        template.remove("version");
        template.put("id", id);
        template.put("number", baseParam.getMetadataNumber());
        template.put("name", baseParam.getMetadataName());
        template.put(MetaNodeConstants.BIZ_UNIT_ID_SYM, baseParam.getBizUnitId());
        template.put("isv", getMetadataContext().getIsvId());
        return template;
    }

    /**
     * 中间表：所属应用为父实体的应用；请求没有模型类型时取元数据的（生成表名时要用）
     */
    @Override
    public void handle() {
        // Model type may be filled in below on this same request object, so later steps see it.
        BaseParam baseParam = getMetadataContext().getMetadataGenParam().getBaseParam();
        Map<String, Object> originMetadataNodeMap = load(MetadataDao.readRuntimeMeta(MetaNodeConstants.MID_TEMP_ID, MetaCategory.Form).getKey());
        // Overwrites any app id taken from the template with the app of the parent entity.
        originMetadataNodeMap.put(MetaNodeConstants.BIZ_APP_ID, metadataEntityService.getAppInfoByEntityId(baseParam.getParentId()).getId());
        // A model type given in the request wins; only an empty one is taken from the metadata.
        if (StringUtils.isEmpty(baseParam.getModelType())) {
            baseParam.setModelType((String) originMetadataNodeMap.get("modeltype"));
        }
    }
}
