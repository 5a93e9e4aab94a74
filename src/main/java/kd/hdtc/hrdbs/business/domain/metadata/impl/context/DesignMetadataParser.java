/*
 * Holds a designer metadata map with "formmeta", "entitymeta", "entitytree" and "ui" nodes, and
 * reads or edits it in place. The getters return the "Items" list under a node, or a fresh empty
 * list or map when any level is missing. The add and re methods write into the formmeta item list
 * or into the first entitymeta item. getSingleNode builds id-indexed lookups on its first call and
 * reuses them until setInited(false) forces a rebuild. getIdByNumber and containsNode need
 * keyIdMap, so getSingleNode or initKeyIdMap must run first.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * @className： DesignMetadataParser
 * @desc： 元数据解析类
 */
public class DesignMetadataParser {

    private static final Log LOG = LogFactory.getLog(DesignMetadataParser.class);

    /**
     * 动态表单设计元数据
     */
    private Map<String, Object> designerMetadataMap;

    /**
     * 表单元数据信息(根据id定位)
     */
    private Map<String, Map<String, Object>> formMetadataMap;

    /**
     * 实体元数据信息(根据id定位)
     */
    private Map<String, Map<String, Object>> entityMetadataMap;

    /**
     * 实体树元数据信息(根据id定位)
     */
    private Map<String, Map<String, Object>> entityTreeMetadataMap;

    /**
     * 属性key与id映射
     */
    private Map<String, String> keyIdMap;

    /**
     * 实体编码
     */
    private String entityNumber;

    /**
     * 是否已初始化
     */
    private boolean inited;

    /**
     * The map is stored, not copied, so every add or merge below changes the caller's map.
     */
    public DesignMetadataParser(Map<String, Object> designerMetadataMap) {
        this.designerMetadataMap = designerMetadataMap;
    }

    public DesignMetadataParser(Map<String, Object> designerMetadataMap, String entityNumber) {
        this.designerMetadataMap = designerMetadataMap;
        this.entityNumber = entityNumber;
    }

    /**
     * 获取根节点
     * 
     * @return 根元数据
     */
    private List<Map<String, Object>> getNodeInfo(Map<String, Object> designerMetadataMap, String nodeKey) {
        // When the node and its Items exist, the live list is returned, so edits to it reach the
        // metadata. Otherwise the new empty list is detached and edits to it are lost.
        return Optional.ofNullable(designerMetadataMap).map(it -> (Map<String, Object>) it.get(nodeKey))
            .map(it -> (List<Map<String, Object>>) it.get("Items")).orElseGet(() -> Lists.newArrayList());
    }

    /**
     * 添加表单元数据
     */
    public void addFormMetadata(List<Map<String, Object>> formMetadataList) {
        // "formmeta" must be present; a missing node throws NullPointerException on the get below.
        Map<String, Object> metadataMap = (Map<String, Object>) designerMetadataMap.get("formmeta");
        List<Map<String, Object>> metadataItemList =
            (List<Map<String, Object>>)metadataMap.get("Items");
        if (CollectionUtils.isEmpty(metadataItemList)) {
            // The caller's list object itself becomes the Items list, so later appends through
            // this class also change that list.
            metadataMap.put("Items", formMetadataList);
        } else {
            metadataItemList.addAll(formMetadataList);
        }
    }

    /**
     * 添加实体元数据
     */
    public void addEntityMeta(List<Map<String, Object>> entityMetaList) {
        // Appends operations to the first entitymeta item only; with no items it does nothing, and
        // that item must already hold an Operations list.
        Map<String, Object> metadataMap = (Map<String, Object>) designerMetadataMap.get("entitymeta");
        List<Map<String, Object>> metadataItemList =
            (List<Map<String, Object>>)metadataMap.get("Items");
        if (CollectionUtils.isEmpty(metadataItemList)) {
            return;
        }
        List<Map<String, Object>> metadataOperationList = (List<Map<String, Object>>)metadataItemList.get(0).get("Operations");
        metadataOperationList.addAll(entityMetaList);
    }

    /**
     * 重定位实体元数据
     * 对已存在操作类型,合并插件(按 ClassName 去重),不做全量覆盖
     */
    public void reEntityMeta(List<Map<String, Object>> entityMetaList) {
        Map<String, Object> metadataMap = (Map<String, Object>) designerMetadataMap.get("entitymeta");
        List<Map<String, Object>> metadataItemList =
            (List<Map<String, Object>>) metadataMap.get("Items");
        if (CollectionUtils.isEmpty(metadataItemList)) {
            return;
        }
        List<Map<String, Object>> metadataOperationList =
            (List<Map<String, Object>>) metadataItemList.get(0).get("Operations");
        // Every existing operation is compared with every incoming one. Incoming operations whose
        // OperationType matches nothing are dropped, never appended.
        for (Map<String, Object> metadataOperationMap : metadataOperationList) {
            for (Map<String, Object> entityMetaMap : entityMetaList) {
                Object existingOpType = metadataOperationMap.get("OperationType");
                if (existingOpType != null && existingOpType.equals(entityMetaMap.get("OperationType"))) {
                    List<Map<String, Object>> existingPlugins =
                        (List<Map<String, Object>>) metadataOperationMap.get("Plugins");
                    List<Map<String, Object>> newPlugins =
                        (List<Map<String, Object>>) entityMetaMap.get("Plugins");
                    // An incoming match without plugins leaves the existing plugin list untouched.
                    if (newPlugins == null || newPlugins.isEmpty()) {
                        continue;
                    }
                    if (existingPlugins == null || existingPlugins.isEmpty()) {
                        // A copy is stored so that later merges do not change the caller's list.
                        metadataOperationMap.put("Plugins", new ArrayList<>(newPlugins));
                        continue;
                    }
                    List<Map<String, Object>> merged = new ArrayList<>(existingPlugins);
                    // Example: existing plugins A and B, incoming B and C, plus one with no
                    // ClassName, give A, B, C and that one. Plugins without a ClassName are always
                    // appended.
                    Set<String> existingClassNames = new HashSet<>();
                    for (Map<String, Object> p : existingPlugins) {
                        Object cn = p.get("ClassName");
                        if (cn != null) {
                            existingClassNames.add(cn.toString());
                        }
                    }
                    for (Map<String, Object> p : newPlugins) {
                        Object cn = p.get("ClassName");
                        if (cn != null && existingClassNames.contains(cn.toString())) {
                            continue;
                        }
                        merged.add(p);
                    }
                    metadataOperationMap.put("Plugins", merged);
                }
            }
        }
    }

    /**
     * 添加权限点
     */
    public void addPermission(Map<String, Object> permissionControlMap, String propNumber) {
        // Merges into the map stored under propNumber on the first entitymeta item. A missing or
        // empty target map is left as it is and nothing is added.
        Map<String, Object> metadataMap = (Map<String, Object>) designerMetadataMap.get("entitymeta");
        List<Map<String, Object>> metadataItemList =
            (List<Map<String, Object>>)metadataMap.get("Items");
        if (CollectionUtils.isEmpty(metadataItemList)) {
            return;
        }
        Map<String, Object> oldPermissionControlMap = (Map<String, Object>)metadataItemList.get(0).get(propNumber);
        if (!CollectionUtils.isEmpty(oldPermissionControlMap)) {
            oldPermissionControlMap.putAll(permissionControlMap);
        }
    }

    /**
     * 添加模板信息
     */
    public void addTemplate(Map<String, Object> templateMap) {
        Map<String, Object> metadataMap = (Map<String, Object>) designerMetadataMap.get("entitymeta");
        List<Map<String, Object>> metadataItemList =
            (List<Map<String, Object>>)metadataMap.get("Items");
        if (CollectionUtils.isEmpty(metadataItemList)) {
            return;
        }
        Map<String, Object> oldItemsMap = metadataItemList.get(0);
        // Keys that already exist on the first entity item are overwritten by the template values.
        oldItemsMap.putAll(templateMap);
    }

    /**
     * 获取表单元数据
     *
     * @return 表单元数据
     */
    public List<Map<String, Object>> getFormMetadata() {
        return getNodeInfo(designerMetadataMap, "formmeta");
    }

    /**
     * 获取实体树元数据
     *
     * @return 实体树元数据
     */
    public List<Map<String, Object>> getEntityTreeMetadata() {
        return getNodeInfo(designerMetadataMap, "entitytree");
    }

    /**
     * 获取实体元数据
     *
     * @return 实体元数据
     */
    public List<Map<String, Object>> getEntityMetadata() {
        return getNodeInfo(designerMetadataMap, "entitymeta");
    }

    /**
     * 获取列表元数据
     * 
     * @return 列表元数据
     */
    public List<Map<String, Object>> getListMetadata() {
        // getListRootNode never returns null, so an empty list comes only from a missing Items
        // entry.
        return Optional.ofNullable(getListRootNode()).map(it -> (List<Map<String, Object>>) it.get("Items"))
            .orElseGet(() -> Lists.newArrayList());
    }

    /**
     * 获取移动端列表元数据
     *
     * @return 列表元数据
     */
    public List<Map<String, Object>> getMobListMetadata() {
        return Optional.ofNullable(getMobListRootNode()).map(it -> (List<Map<String, Object>>) it.get("Items"))
            .orElseGet(() -> Lists.newArrayList());
    }

    /**
     * 获取列表根元素
     * 
     * @return 列表根元素
     */
    public Map<String, Object> getListRootNode() {
        // Walks formmeta, then Items[0], then ListMeta. If any step is missing, the new empty map
        // is not attached to the metadata.
        return Optional.ofNullable(designerMetadataMap).map(it -> (Map<String, Object>)it.get("formmeta"))
            .map(it -> (List<Map<String, Object>>)it.get("Items")).filter(Objects::nonNull)
            .filter(it -> !it.isEmpty()).map(it -> it.get(0)).map(it -> (Map<String, Object>)it.get("ListMeta"))
            .orElseGet(() -> Maps.newHashMap());
    }

    /**
     * 获取移动端列表根元素
     *
     * @return 移动端列表根元素
     */
    public Map<String, Object> getMobListRootNode() {
        return Optional.ofNullable(designerMetadataMap).map(it -> (Map<String, Object>)it.get("formmeta"))
            .map(it -> (List<Map<String, Object>>)it.get("Items")).filter(Objects::nonNull)
            .filter(it -> !it.isEmpty()).map(it -> it.get(0)).map(it -> (Map<String, Object>)it.get("MobListMeta"))
            .orElseGet(() -> Maps.newHashMap());
    }

    /**
     * 获取布局元数据
     * 
     * @return 布局元数据
     */
    public List<Map<String, Object>> getUiMetadata() {
        return getNodeInfo(designerMetadataMap, "ui");
    }

    /**
     * 获取单个节点
     * 
     * @param propNumber 属性编码
     * @return 单个节点
     */
    public MetadataSingleNode getSingleNode(String propNumber) {
        // Lookups are built once here; items added later through addFormMetadata stay invisible
        // until setInited(false).
        initNodeMap();
        MetadataSingleNode metadataSingleNode = new MetadataSingleNode();
        metadataSingleNode.setNumber(propNumber);
        // A number with no matching Key leaves the id null, so the node carries little more than
        // its number.
        metadataSingleNode.setId(keyIdMap.get(propNumber));
        // 表单属性
        metadataSingleNode.setFormMetadataMap(formMetadataMap.get(metadataSingleNode.getId()));
        // 分录字段
        metadataSingleNode.setEntryFormMetadataMap(formMetadataMap.get(metadataSingleNode.getId()));
        // 实体属性
        metadataSingleNode.setEntityMetadataMap(entityMetadataMap.get(metadataSingleNode.getId()));
        // 实体树属性
        metadataSingleNode.setEntityTreeMetadataMap(entityTreeMetadataMap.get(metadataSingleNode.getId()));
        return metadataSingleNode;
    }

    /**
     * 初始化nodemap
     */
    private void initNodeMap() {
        if (!inited) {
            // getFormMetadata is read twice, giving one lookup by Key and one by Id. Duplicate
            // keys keep the first item.
            keyIdMap = getFormMetadata().stream()
                .collect(Collectors.toMap(it -> (String)it.get("Key"), it -> (String)it.get("Id"), (it1, it2) -> it1));
            formMetadataMap = getFormMetadata().stream()
                .collect(Collectors.toMap(it -> (String)it.get("Id"), it -> it, (it1, it2) -> it1));
            entityMetadataMap = getEntityMetadata().stream()
                .collect(Collectors.toMap(it -> (String)it.get("Id"), it -> it, (it1, it2) -> it1));
            // 初始化实体树元数据
            entityTreeMetadataMap = Maps.newHashMapWithExpectedSize(getEntityTreeMetadata().size());
            // Entry and sub-entry children are flattened into the same map as their parents.
            buildEntityTreeMetadataMap(getEntityTreeMetadata());
            inited = true;
        }
    }

    /**
     * Example: an EntryEntity with Id e1 holding fields f1 and f2 yields the keys e1, f1 and f2.
     * An entry or sub-entry must carry an Items list, or the recursive forEach fails.
     */
    private void buildEntityTreeMetadataMap(final List<Map<String, Object>> entityTreeMap) {
        entityTreeMap.forEach(entityTreeMetadata -> {
            // put lets a later duplicate Id replace an earlier one, unlike the first-wins merge
            // used for the other maps.
            entityTreeMetadataMap.put((String)entityTreeMetadata.get("Id"), entityTreeMetadata);
            if ("EntryEntity".equals(entityTreeMetadata.get("Type"))
                || "SubEntryEntity".equals(entityTreeMetadata.get("Type"))) {
                List<Map<String, Object>> entryItemList = (List<Map<String, Object>>)entityTreeMetadata.get("Items");
                buildEntityTreeMetadataMap(entryItemList);
            }
        });
    }

    /**
     * Passing false makes the next getSingleNode rebuild every lookup from the current metadata.
     */
    public void setInited(final boolean inited) {
        this.inited = inited;
    }

    /**
     * Rebuilds only keyIdMap and leaves inited and the other lookups unchanged.
     */
    public void initKeyIdMap() {
        keyIdMap = getFormMetadata().stream()
            .collect(Collectors.toMap(it -> (String)it.get("Key"), it -> (String)it.get("Id"), (it1, it2) -> it1));
    }

    public String getIdByNumber(final String number) {
        // keyIdMap stays null until initKeyIdMap or getSingleNode has run.
        return keyIdMap.get(number);
    }

    public boolean containsNode(final String nodeKey) {
        return keyIdMap.containsKey(nodeKey);
    }
}
