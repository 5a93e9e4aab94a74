/*
 * Applies incremental changes to a mobile form's design metadata, taken from the generation
 * parameters in the shared MetadataContext. handle runs five steps in a fixed order. It adds new
 * containers through the DesignMetadataParser, then adds text labels. It then reconciles which
 * fields and toolbar operations are shown against the requested lists, and appends list-card
 * columns under the mobile list container. Containers come first because labels and fields find
 * their parent through getIdByNumber. That lookup only knows a new container after initKeyIdMap
 * has run. Most steps edit the "Items" list of the "formmeta" node in the original node map.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.Uuid16;
import kd.bos.id.ID;
import kd.bos.list.SeqColumnType;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.FormMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.enums.ListFieldTypeEnum;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.OperationParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 移动端元数据添加处理器
 */
public class MobileMetadataAddOn extends MetadataHandle {
    /**
     * 元数据上下文
     */
    private MetadataContext metadataContext = MetadataContext.get();

    /**
     * 原始元数据节点Map
     */
    private Map<String, Object> originMetadataNodeMap = metadataContext.getOriginMetadataNodeMap();

    /**
     * 页面布局要展示的容器集合
     */
    private final List<ContainerParam> containerParamList;
    /**
     * 设计器页面解析对象
     */
    private final DesignMetadataParser designMetadataParser;
    /**
     * 表单布局部分节点对象
     */
    private final FormMetadataNode formMetadataNode;

    /**
     * 保存按钮操作编码
     */
    private static final String OPERATION_KEY_SAVE = "save";

    /**
     * Key under which getOtherInfo holds the number of the mobile-list container that new list
     * columns are attached to.
     */
    private static final String MOBILE_LIST_FIELD_CONTAINER = "mobile_list_field_container";

    /**
     * Read once, when the handler is constructed; it later becomes the Name of the "title_labelap"
     * item.
     */
    private String metadataName = metadataContext.getMetadataGenParam().getBaseParam().getMetadataName();

    /**
     * Field initializers run before this body, so the context, node map and metadata name are all
     * captured at construction; the context must already hold its generation parameters by then.
     */
    public MobileMetadataAddOn() {
        this.containerParamList = getMetadataContext().getMetadataGenParam().getContainerParamList();
        this.designMetadataParser = getMetadataContext().getDesignMetadataParser();
        this.formMetadataNode = getMetadataContext().getFormMetadataNode();
    }

    @Override
    public void handle() {
        // 处理容器增量
        handleContainer();
        //处理Label 一定要放在处理容器之后
        handleLabel();
        // 处理展现字段的增量
        handleNeedShowField();
        // 处理操作增量
        handleOp();
        // 处理列表字段增量
        handleListField();
    }

    /**
     * 处理指定的文本标签
     */
    private void handleLabel() {
        // Labels that formMetadataNode already contains are skipped, so running the step again
        // does not add duplicates.
        List<FieldParam> fieldParamList = metadataContext.getMetadataGenParam().getFieldParamList();
        List<Map<String, Object>> formMetaItems = (List<Map<String, Object>>) ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).get("Items");
        for (FieldParam fieldParam : fieldParamList) {
            if (formMetadataNode.contains(fieldParam.getNumber())) {
                continue;
            }
            if ("LabelAp".equals(fieldParam.getType())) {
                String fieldKey = fieldParam.getNumber();
                String fieldName = fieldParam.getName();
                // Resolved after handleContainer, so a label may be placed inside a container that
                // was created in this same run.
                String parentId = designMetadataParser.getIdByNumber(fieldParam.getContainerNumber());

                Map<String, Object> formMetaItem = buildFormMetaLabelItem(parentId, Uuid16.create().toString(), fieldKey, fieldName);
                // putAll runs after the defaults, so the field's rule map can override ParentId,
                // Key or Name as well as add new properties.
                formMetaItem.putAll(fieldParam.getFieldRuleMap());
                formMetaItems.add(formMetaItem);
            }
        }
    }


    /**
     * 处理新增容器
     */
    private void handleContainer() {
        // Each container is added and the key/id map is rebuilt before the next one, so a child
        // whose parent is created earlier in the list still resolves its ParentId; the parent must
        // come before the child in the list.
        containerParamList.forEach(containerParam -> {
            // 该容器是否已存在
            if (formMetadataNode.contains(containerParam.getNumber())) {
                return;
            }

            // Holds only the single container built in this iteration.
            List<Map<String, Object>> formMetadataList = new ArrayList<>(containerParamList.size());
            Map<String, Object> containerMap = Maps.newHashMapWithExpectedSize(7);
            // 页面容器的基础属性
            containerMap.put("_Type_", containerParam.getType());
            containerMap.put("Id", ID.genStringId());
            containerMap.put("Index", containerParam.getIndex());
            containerMap.put("Name", containerParam.getName());
            containerMap.put("Key", containerParam.getNumber());
            containerMap.put("Collapsible", containerParam.isCollapsible());
            // Every new container gets a white background unless its rule map, merged below,
            // overrides it.
            containerMap.put("BackColor", "#ffffff");

            // AdvConAp 设置默认样式
            if ("AdvConAp".equals(containerParam.getType())) {
                Map<String, Object> containerRuleMap = new HashMap<>();
                containerRuleMap.put("_Type_", "Style");
                Map<String, Object> margin = new HashMap<>();
                margin.put("_Type_", "Margin");
                margin.put("Top", "10px");
                containerRuleMap.put("Margin", margin);
                containerMap.put("Style", containerRuleMap);
                containerMap.put("Grow", 0);
                containerMap.put("Shrink", 0);
                containerMap.put("Width", "100%");
            }

            if ("AttachmentPanelAp".equals(containerParam.getType())) {
                addAttachmentEntityId(containerMap, containerParam);
            }

            // 合并容器的自定义规则属性
            if (CollectionUtils.isNotEmpty(containerParam.getContainerRuleMap())) {
                containerMap.putAll(containerParam.getContainerRuleMap());
            }

            // 容器的父级ID是动态生成的，这里使用的是映射id，并非真实key
            String parentId = designMetadataParser.getIdByNumber(containerParam.getParentNumber());
            containerMap.put("ParentId", parentId);
            formMetadataList.add(containerMap);

            designMetadataParser.addFormMetadata(formMetadataList);
            // 重新设置节点key与id映射关系
            designMetadataParser.initKeyIdMap();
        });
    }

    /**
     * Sets EntityId only when the flag is on; an explicitly given attachment entity id takes
     * priority over the default.
     */
    private void addAttachmentEntityId(Map<String, Object> containerMap, ContainerParam containerParam) {
        if (!containerParam.isAddAttachmentEntityId()) {
            return;
        }
        if (HRStringUtils.isNotEmpty(containerParam.getAttachmentEntityId())) {
            containerMap.put("EntityId", containerParam.getAttachmentEntityId());
            return;
        }
        // 未指定时使用表单首个节点的Id作为附件对象
        containerMap.put("EntityId", designMetadataParser.getFormMetadata().get(0).get("Id"));
    }

    /**
     * 处理展现字段的增量
     */
    private void handleNeedShowField() {
        // When the requested show list is empty the whole step is skipped, so no field is added or
        // removed.
        List<String> mobileLayoutShowFieldList = metadataContext.getMetadataGenParam().getMobileLayoutShowFieldList();
        List<FieldParam> fieldParamList = metadataContext.getMetadataGenParam().getFieldParamList();
        if (CollectionUtils.isNotEmpty(mobileLayoutShowFieldList)) {
            List<Map<String, Object>> entityTreeItems = (List<Map<String, Object>>) ((Map<String, Object>) originMetadataNodeMap.get("entitytree")).get("Items");
            List<Map<String, Object>> formMetaItems = (List<Map<String, Object>>) ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).get("Items");
            // Built from the existing FieldAp items before any are added, so the membership checks
            // below compare against the original layout.
            Set<String> hasShowFieldKeySet =
                    formMetaItems.stream().filter(dy -> "FieldAp".equals(dy.get("_Type_").toString())).map(dy -> dy.get("Key").toString()).collect(Collectors.toSet());
            Set<String> needDeleteFieldKeySet = new HashSet<>();
            for (Map<String, Object> item : entityTreeItems) {
                // String concatenation turns a missing property into the text "null" instead of
                // throwing.
                String fieldKey = item.get("Key") + "";
                String fieldName = item.get("Name") + "";
                String fieldId = item.get("Id") + "";
                String type = item.get("Type") + "";

                // Null when the field has no matching FieldParam, which leaves the new item
                // without a parent.
                String formMetaParentItemId = getFieldContainerId(fieldKey, fieldParamList);

                // 本次设计的字段需要展示且原来不展示的字段，则添加进来
                if (mobileLayoutShowFieldList.contains(fieldKey) && !hasShowFieldKeySet.contains(fieldKey)) {
                    // 构建展示的字段节点
                    Map<String, Object> formMetaItem = buildFormMetaFieldItem(formMetaParentItemId, fieldId, Uuid16.create().toString(), fieldKey,
                            fieldName);
                    // Only attachment fields take the rule map of their matching FieldParam; other
                    // fields keep just the basic properties.
                    if ("AttachmentField".equals(type)) {
                        for (FieldParam fieldParam : fieldParamList) {
                            if (fieldParam.getNumber().equals(fieldKey)) {
                                formMetaItem.putAll(fieldParam.getFieldRuleMap());
                            }
                        }
                    }

                    formMetaItems.add(formMetaItem);
                }

                // 本次设计不展示，且原来展示的字段，则要删除
                if (!mobileLayoutShowFieldList.contains(fieldKey) && hasShowFieldKeySet.contains(fieldKey)) {
                    needDeleteFieldKeySet.add(fieldKey);
                }
            }
            // 删除集合中的字段
            formMetaItems = formMetaItems.stream().filter(item -> !needDeleteFieldKeySet.contains(item.get("Key").toString())).collect(Collectors.toList());
            ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).put("Items", formMetaItems);
            // Renamed only if the layout already contains a "title_labelap" item.
            Map<String, Object> containerMap = getContainerByKey("title_labelap", formMetaItems);
            if (containerMap != null) {
                containerMap.put("Name", metadataName);
            }
        }
    }

    /**
     * Returns the first item whose Key matches, or null; each item must have a Key.
     */
    private Map<String, Object> getContainerByKey(String key, List<Map<String, Object>> formMetaItems) {
        for (Map<String, Object> formMetaItem : formMetaItems) {
            if (key.equals(formMetaItem.get("Key").toString())) {
                return formMetaItem;
            }
        }
        return null;
    }

    /**
     * 构建要展示的文本标签item
     */
    private Map<String, Object> buildFormMetaLabelItem(String parentId, String id, String fieldKey, String name) {
        // Builds a bare LabelAp node; the caller supplies a fresh Uuid16 as its Id.
        Map<String, Object> formMetaItem = new HashMap<>();
        formMetaItem.put("ParentId", parentId);
        formMetaItem.put("_Type_", "LabelAp");
        formMetaItem.put("Id", id);
        formMetaItem.put("Key", fieldKey);
        formMetaItem.put("Name", name);

        return formMetaItem;
    }

    /**
     * 构建要展示的字段item
     */
    private Map<String, Object> buildFormMetaFieldItem(String parentId, String fieldId, String id, String fieldKey, String name) {
        // FieldId links the layout node to the entity-tree field's Id, while Id is a new Uuid16
        // for the layout node itself; MobFieldPattern is always 1 here.
        Map<String, Object> formMetaItem = new HashMap<>();
        formMetaItem.put("ParentId", parentId);
        formMetaItem.put("_Type_", "FieldAp");
        formMetaItem.put("FieldId", fieldId);
        formMetaItem.put("Id", id);
        formMetaItem.put("Key", fieldKey);
        formMetaItem.put("Name", name);
        formMetaItem.put("MobFieldPattern", 1);

        return formMetaItem;
    }

    /**
     * 根据fieldKey 获取该字段需要挂在哪个容器下
     */
    private String getFieldContainerId(String fieldKey, List<FieldParam> fieldParamList) {
        // The first FieldParam with this number wins; the container number is mapped to its
        // generated id.
        for (FieldParam fieldParam : fieldParamList) {
            if (fieldParam.getNumber().equals(fieldKey)) {
                return designMetadataParser.getIdByNumber(fieldParam.getContainerNumber());
            }
        }
        return null;
    }

    /**
     * 处理操作
     */
    private void handleOp() {
        // An empty operation list skips the step, leaving the existing operations untouched.
        List<OperationParam> operationParamList = metadataContext.getMetadataGenParam().getOperationParamList();
        if (CollectionUtils.isNotEmpty(operationParamList)) {
            // 这是本次设计的操作，用来对比原操作
            Set<String> mobileLayoutShowOpSet =
                    operationParamList.stream().map(operationParam -> operationParam.getKey()).collect(Collectors.toSet());
            List<Map<String, Object>> formMetaItems = (List<Map<String, Object>>) ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).get("Items");
            // 获取原模板中已有的操作集合
            Set<String> hasShowOpKeySet =
                    formMetaItems.stream().filter(dy -> "MBarItemAp".equals(dy.get("_Type_").toString())).map(dy -> dy.get("Key").toString()).collect(Collectors.toSet());

            // The first existing MBarItemAp is used as the template that new operation items are
            // copied from.
            Map<String, Object> opItem = getOpItem(formMetaItems);

            // The counter advances for every operation, including ones that already exist, so
            // Index follows the position in the parameter list.
            int i = 0;
            for (OperationParam operationParam : operationParamList) {
                String opKey = operationParam.getKey();
                // add returns false for a key that is already shown or repeated in the parameters,
                // so existing operations are kept as they are and each key yields at most one new
                // item.
                if (hasShowOpKeySet.add(opKey)) {
                    Map<String, Object> formMetaItem = buildFormMetaOpItem(opItem, operationParam, i);
                    formMetaItems.add(formMetaItem);
                }
                i++;
            }
            // 这里要对操作进行差异对比
            hasShowOpKeySet.removeAll(mobileLayoutShowOpSet);
            formMetaItems = formMetaItems.stream().filter(item -> !hasShowOpKeySet.contains(item.get("Key").toString())).collect(Collectors.toList());
            ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).put("Items", formMetaItems);
        }
    }

    /**
     * 构建要展示的操作item
     *
     * @param tplOpItem      模板的操作
     * @param operationParam 需要展示的操作
     */
    private Map<String, Object> buildFormMetaOpItem(Map<String, Object> tplOpItem, OperationParam operationParam, int index) {
        // Copying the template keeps the original item unchanged while inheriting the properties
        // not overwritten below.
        Map<String, Object> formMetaItem = new HashMap<>(tplOpItem);
        formMetaItem.put("Id", operationParam.getId());
        formMetaItem.put("Key", operationParam.getKey());
        formMetaItem.put("OperationKey", operationParam.getOperationType());
        formMetaItem.put("Name", operationParam.getName());
        // 这里index要从1开始
        formMetaItem.put("Index", ConvertUtils.toString(index + 1));
        formMetaItem.put("Style", getStyleByOperationKey(operationParam.getOperationType()));

        // The save operation gets a filled theme-colour button; every other operation gets a white
        // button with theme-coloured text.
        if (!OPERATION_KEY_SAVE.equals(operationParam.getOperationType())) {
            formMetaItem.put("BackColor", "#ffffff");
            formMetaItem.put("ForeColor", "themeColor");
        } else {
            formMetaItem.put("BackColor", "themeColor");
            formMetaItem.put("ForeColor", "");
        }

        // 如果自定义按钮有自定义参数就把自定义参数加进来
        if (CollectionUtils.isNotEmpty(operationParam.getParameter())) {
            formMetaItem.putAll(operationParam.getParameter());
        }
        return formMetaItem;
    }

    /**
     * All buttons get 6px left and right margins; only non-save buttons also get a 0.5px
     * theme-coloured border on all four sides.
     */
    private Map<String, Object> getStyleByOperationKey(String operationKey) {
        // 通用的
        Map<String, Object> styleParamMap = new HashMap<>();
        styleParamMap.put("_Type_", "Style");
        Map<String, Object> marginParamMap = new HashMap<>();
        styleParamMap.put("Margin", marginParamMap);
        marginParamMap.put("_Type_", "Margin");
        marginParamMap.put("Left", "6px");
        marginParamMap.put("Right", "6px");
        if (!OPERATION_KEY_SAVE.equals(operationKey)) {
            Map<String, Object> borderParamMap = new HashMap<>();
            styleParamMap.put("Border", borderParamMap);
            borderParamMap.put("_Type_", "Border");
            borderParamMap.put("Left", "0.5px_solid_themeColor");
            borderParamMap.put("Top", "0.5px_solid_themeColor");
            borderParamMap.put("Right", "0.5px_solid_themeColor");
            borderParamMap.put("Bottom", "0.5px_solid_themeColor");
        }
        return styleParamMap;
    }

    /**
     * 找到其中的一个opItem，作为模板
     */
    private Map<String, Object> getOpItem(List<Map<String, Object>> formMetaItems) {
        // When the layout has no MBarItemAp, new items start from a bare one.
        for (Map<String, Object> formMetaItem : formMetaItems) {
            if ("MBarItemAp".equals(formMetaItem.get("_Type_").toString())) {
                return formMetaItem;
            }
        }

        return Collections.singletonMap("_Type_", "MBarItemAp");
    }

    /**
     * 处理列表字段增量
     */
    private void handleListField() {
        List<Map<String, Object>> formMetaItems = (List<Map<String, Object>>) ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).get("Items");
        // The mobile list metadata is expected on the first formmeta item; without it the step
        // returns, and the list must not be empty.
        if (formMetaItems.get(0).get("MobListMeta") == null) {
            return;
        }
        List<Map<String, Object>> listItems = (List<Map<String, Object>>) ((Map<String, Object>) formMetaItems.get(0).get("MobListMeta")).get("Items");

        // The container is looked up among the mobile list items by the number stored under
        // MOBILE_LIST_FIELD_CONTAINER; if it is not found, no columns are added.
        Map<String, Object> cardFlexPanelRuleContainerMap =
                getNodeMapByNumber((String) metadataContext.getMetadataGenParam().getOtherInfo(MOBILE_LIST_FIELD_CONTAINER));
        if (cardFlexPanelRuleContainerMap != null) {
            List<Map<String, Object>> listFieldNodeMap = buildListNodeMap(cardFlexPanelRuleContainerMap.get("Id").toString());
            listItems.addAll(listFieldNodeMap);
        }
    }

    /**
     * 构造ListNode的Items节点
     */
    private List<Map<String, Object>> buildListNodeMap(String parentId) {
        // Turns each non-deleted field parameter into a card list column whose parent is the given
        // container id.
        List<FieldParam> needFieldParamList = getMetadataContext().getMetadataGenParam().getFieldParamList();
        // 用于存放列表所有的详情
        List<Map<String, Object>> listColumnList = new ArrayList<>();
        for (int i = 0; i < needFieldParamList.size(); i++) {
            FieldParam fieldParam = needFieldParamList.get(i);
            if (NodeHandleTypeEnum.DELETE == fieldParam.getNodeHandleTypeEnum()) {
                continue;
            }
            // 列表字段的 编码和名称
            FieldListParam fieldListParam = fieldParam.getFieldListParam();
            // A non-empty list number in FieldListParam overrides the field's own number; the list
            // name is chosen the same way below.
            String fieldListNumber =
                    fieldListParam != null && HRStringUtils.isNotEmpty(fieldListParam.getFieldListNumber()) ? fieldListParam.getFieldListNumber()
                            : fieldParam.getNumber();
            // Types unknown to ListFieldTypeEnum fall back to "ListColumnAp"; an enum value with
            // an empty column type makes the field skipped.
            ListFieldTypeEnum listFieldTypeEnum = ListFieldTypeEnum.getFieldType(fieldParam.getType());
            String columnApType = "ListColumnAp";
            if (listFieldTypeEnum != null) {
                columnApType = listFieldTypeEnum.getListColumnAp();
            }

            // 跳过BasedataPropField与LabelAp
            if (!"".equals(columnApType) && !"BasedataPropField".equals(fieldParam.getType())
                    && !"LabelAp".equals(fieldParam.getType())) {
                Map<String, Object> listNodeMap = Maps.newLinkedHashMap();
                listNodeMap.put("ParentId", parentId);
                // Example: column type "ListColumnAp" with list number "name" gives type
                // "CardListColumnAp" and, through getNodeKey, key "cardlistcolumnapname".
                listNodeMap.put("_Type_", "Card" + columnApType);
                listNodeMap.put("Name",
                        fieldListParam != null && HRStringUtils.isNotEmpty(fieldListParam.getFieldListName()) ? fieldListParam.getFieldListName()
                                : fieldParam.getName());
                listNodeMap.put("Order", "NotOrder");
                listNodeMap.put("SeqColumnType", SeqColumnType.NotSeq.name());
                listNodeMap.put("ListFieldId", fieldListNumber);
                listNodeMap.put("Id", ID.genStringId());
                listNodeMap.put("Key", getNodeKey((String) listNodeMap.get("_Type_"), fieldListNumber));
                // Uses the loop position, so skipped or deleted parameters still use up an index.
                listNodeMap.put("Index", ConvertUtils.toString(i + 1));
                // 设置一个列表的背景色
                listNodeMap.put("BackColor", "#f8f8f8");
                // 列表字段排序与过滤设置
                listNodeMap.put("ColumnOrderAndFilter", "1");

                // 用于判断当前列表字段是否存在 若存在则不添加
                Map<String, Object> nodeMap = getNodeMapByNumber(listNodeMap.get("Key").toString());
                if (nodeMap == null) {
                    listColumnList.add(listNodeMap);
                }
            }
        }
        return listColumnList;
    }

    /**
     * 通过字段编码获取节点
     */
    private Map<String, Object> getNodeMapByNumber(String number) {
        // Scans only the Items of the first formmeta item's MobListMeta and returns the first item
        // with an equal Key, or null.
        List<Map<String, Object>> formMetaItems = (List<Map<String, Object>>) ((Map<String, Object>) originMetadataNodeMap.get("formmeta")).get("Items");
        // 获取移动列表下的所有节点
        List<Map<String, Object>> listItems = (List<Map<String, Object>>) ((Map<String, Object>) formMetaItems.get(0).get("MobListMeta")).get("Items");
        for (Map<String, Object> listItem : listItems) {
            if (listItem.get("Key").equals(number)) {
                return listItem;
            }
        }
        return null;
    }

    private static String getNodeKey(String apType, String queryKey) {
        // Uses a fixed root locale so the lowercased key does not depend on the server's default
        // locale.
        return apType.toLowerCase(Locale.ROOT) + queryKey;
    }

}
