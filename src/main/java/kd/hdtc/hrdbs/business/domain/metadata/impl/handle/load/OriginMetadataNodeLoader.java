package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.id.ID;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;

/**
 * 加载元数据：已有该编码的元数据时就是它（原地修改后保存），否则为基础模板的骨架
 */
public class OriginMetadataNodeLoader extends MetadataHandle {

    private final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

    public void load() {
        BaseParam baseParam = getMetadataContext().getMetadataGenParam().getBaseParam();
        Map<String, Object> originMetadataNodeMap = metadataEntityService.getDesignMetadata(baseParam.getMetadataNumber());
        if (originMetadataNodeMap == null) {
            originMetadataNodeMap = newMetadata(baseParam);
        }
        getMetadataContext().setOriginMetadataNodeMap(originMetadataNodeMap);
    }

    /**
     * 模板骨架：去掉样例节点（实体中根以外的元素，及表单、实体树中与它们同id的元素），根换新id，
     * 写入请求的编码、名称和业务单元
     */
    private Map<String, Object> newMetadata(BaseParam baseParam) {
        Map<String, Object> template = metadataEntityService.getDesignMetadata(BaseTemplateMetadataNodeLoader.BASE_TEMPLATE_NUMBER);
        DesignMetadataParser parser = new DesignMetadataParser(template);
        List<Map<String, Object>> entityItems = parser.getEntityMetadata();
        Object templateId = entityItems.get(0).get(MetaNodeConstants.ID);
        Set<Object> sampleIds = entityItems.stream().skip(1).map(item -> item.get(MetaNodeConstants.ID)).collect(Collectors.toSet());
        String id = ID.genStringId();
        for (List<Map<String, Object>> items : Arrays.asList(parser.getFormMetadata(), entityItems, parser.getEntityTreeMetadata())) {
            items.removeIf(item -> sampleIds.contains(item.get(MetaNodeConstants.ID)));
            for (Map<String, Object> item : items) {
                if (templateId.equals(item.get(MetaNodeConstants.ID))) {
                    item.put(MetaNodeConstants.ID, id);
                }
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
        return template;
    }

    @Override
    public void handle() {
        load();
    }
}
