/*
 * Removes page-layout containers from the original metadata node tree. The handler reads the
 * container list from the generation parameters in the shared MetadataContext. It drops every
 * "formmeta" item whose Key matches one of those container numbers, then stores the node map back
 * into the context.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;

/**
 * 元数据属性删除处理器
 */
public class MetadataPropertyDeleteOn extends MetadataHandle {

    /**
     * 元数据上下文
     */
    private MetadataContext metadataContext = MetadataContext.get();

    /**
     * 原始元数据节点Map
     */
    private Map<String, Object> originMetadataNodeMap = metadataContext.getOriginMetadataNodeMap();

    @Override
    public void handle() {
        // 处理原始的元数据属性
        handleContainerProperty();
        // The filtered Items list replaced the old one inside the same map instance, so writing
        // the map back keeps later handlers reading the pruned tree.
        metadataContext.setOriginMetadataNodeMap(originMetadataNodeMap);
    }

    /**
     * 处理页面布局容器属性
     */
    private void handleContainerProperty() {
        List<ContainerParam> containerParamList = metadataContext.getMetadataGenParam().getContainerParamList();
        // Every item in this list must carry a Key, since the filter below calls toString on it.
        List<Map<String, Object>> formMetaItems =
                (List<Map<String, Object>>) ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).get("Items");
        // Using a set makes each membership test cheap; duplicate container numbers simply
        // collapse.
        Set<String> needDeleteKeySet = Sets.newHashSetWithExpectedSize(containerParamList.size());
        for (ContainerParam containerParam : containerParamList) {
            needDeleteKeySet.add(containerParam.getNumber());
        }
        // 将需要删除的key对应的item都过滤掉
        formMetaItems = formMetaItems.stream().filter(item -> !needDeleteKeySet.contains(item.get("Key").toString()))
                .collect(Collectors.toList());
        ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).put("Items", formMetaItems);
    }

}
