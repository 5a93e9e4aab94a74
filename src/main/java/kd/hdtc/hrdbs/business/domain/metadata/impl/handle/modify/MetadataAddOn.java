/*
 * Extends a parsed design metadata document in place with containers, vector icons, fields,
 * entries and entry fields, operations, buttons, visibility, plugins, a table name, permissions,
 * container properties and timeline settings, all taken from the generation parameters of the
 * current MetadataContext. The constructor reads the context's nodes and parameter lists. It
 * creates add-row and delete-row buttons for toolbar containers and one operation for each of
 * those buttons, then appends the caller's own buttons and operations. handle() runs the steps in
 * a fixed order so that items added earlier can be found by later parent and entry lookups. Each
 * step that inserts items calls initKeyIdMap so that later getIdByNumber calls can see them.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.EntityMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.EntityTreeMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.FormMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.enums.EntityModelTypeEum;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ButtonParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.OperationParam;
import kd.hdtc.hrdbs.common.pojo.metadata.TimeLineConfigParam;
import kd.hdtc.hrdbs.common.pojo.metadata.VectorParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.PredicateContainer;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 增加本地扩展元数据
 */
public class MetadataAddOn extends MetadataHandle {

    private static final Log LOG = LogFactory.getLog(MetadataAddOn.class);

    private final FormMetadataNode formMetadataNode;
    private final EntityMetadataNode entityMetadataNode;
    private final EntityTreeMetadataNode entityTreeMetadataNode;
    final List<FieldParam> fieldParamList;
    final List<EntryParam> entryParamList;
    private final List<ContainerParam> containerParamList;
    /**
     * Starts empty. The constructor first fills it with the row buttons it creates for toolbars,
     * then appends the buttons from the generation parameters.
     */
    private final List<ButtonParam> buttonParamList = new ArrayList<>();
    /**
     * Holds operations only for the created toolbar buttons, because it is filled before the
     * caller's buttons are appended. The caller's operations are appended after them.
     */
    private final List<OperationParam> operationParamList = new ArrayList<>();
    private final List<FormPluginParam> formPluginParamList;
    private final DesignMetadataParser designMetadataParser;
    /**
     * Maps a button key to the value written to that button's Visible property. Bar items not in
     * the map are set to "init" by handleFormButtonShow.
     */
    private final Map<String, String> formShowBtnMap;
    /**
     * 容器处理集合
     */
    private final Map<String, Map<String, Object>> containerHandleMap;
    /**
     * 矢量图标集合
     */
    private final List<VectorParam> vectorParamList;

    /**
     * 不需要生成表名集合
     */
    private static PredicateContainer<BaseParam> tableNoGenPredicateContainer = PredicateContainer.getInstance();

    /**
     * 多选基础资料表名集合
     */
    private Map<String, String> keyTableNameMap = MetadataContext.get().getKeyTableNameMap();

    static {
        // The container is static and filled once per class load. handleTableName uses anyMatch,
        // so any one of these four conditions skips table-name generation: extension metadata, a
        // model type other than BaseFormModel or BillFormModel, extension entry metadata, or
        // auto-generation turned off.
        tableNoGenPredicateContainer.append(e -> e.getType() == MetadataGenTypeEnum.EXTEND_METADATA);
        tableNoGenPredicateContainer.append(e -> !EntityModelTypeEum.BaseFormModel.name().equals(e.getModelType()) && !EntityModelTypeEum.BillFormModel.name().equals(e.getModelType()));
        tableNoGenPredicateContainer.append(e -> e.getType() == MetadataGenTypeEnum.EXTEND_ENTRY_METADATA);
        tableNoGenPredicateContainer.append(e -> !e.isAutoGenTableName());
    }

    /**
     * The order of steps matters. containerParamList must be assigned before initButtonParamList
     * reads it. The created buttons must exist before initOperationParamList turns each one into
     * an operation. The caller's buttons are appended only after that, so no operations are
     * created for them here.
     */
    public MetadataAddOn() {
        this.formMetadataNode = getMetadataContext().getFormMetadataNode();
        this.entityMetadataNode = getMetadataContext().getEntityMetadataNode();
        this.entityTreeMetadataNode = getMetadataContext().getEntityTreeMetadataNode();
        this.fieldParamList = getMetadataContext().getMetadataGenParam().getFieldParamList();
        this.entryParamList = getMetadataContext().getMetadataGenParam().getEntryParamList();
        this.containerParamList = getMetadataContext().getMetadataGenParam().getContainerParamList();
        this.initButtonParamList(this.buttonParamList);
        this.initOperationParamList(this.operationParamList);
        this.formPluginParamList = getMetadataContext().getMetadataGenParam().getFormPluginParamList();
        this.designMetadataParser = getMetadataContext().getDesignMetadataParser();
        this.buttonParamList.addAll(getMetadataContext().getMetadataGenParam().getButtonParamList());
        this.operationParamList.addAll(getMetadataContext().getMetadataGenParam().getOperationParamList());
        this.formShowBtnMap = getMetadataContext().getMetadataGenParam().getFormShowBtnMap();
        this.containerHandleMap = getMetadataContext().getMetadataGenParam().getContainerHandleMap();
        this.vectorParamList = getMetadataContext().getMetadataGenParam().getVectorParamList();
    }

    /**
     * For each AdvConToolbarAp container flagged with isToolContainerAddButton, adds a pair of
     * buttons whose number and operation key are the same string. The delete button is keyed with
     * "delentry" but gets the operation type "deleteentry".
     */
    private void initButtonParamList(List<ButtonParam> buttonParamList) {
        containerParamList.forEach(container -> {
            if ("AdvConToolbarAp".equals(container.getType()) && container.isToolContainerAddButton()) {
                ButtonParam addRowButtonParam = new ButtonParam();
                addRowButtonParam.setNumber(getButtonNumber(container, "newentry"));
                addRowButtonParam.setParentNumber(container.getNumber());
                addRowButtonParam.setName(ResManager.loadKDString("增行", "MetadataAddOn_2", "hdtc-hrdbs-business"));
                addRowButtonParam.setOperationKey(getButtonNumber(container, "newentry"));
                // 改变默认类型，放到扩展栏
                addRowButtonParam.setType("AdvConBarItemAp");
                addRowButtonParam.setOperationType("newentry");
                ButtonParam deleteRowButtonParam = new ButtonParam();
                deleteRowButtonParam.setNumber(getButtonNumber(container, "delentry"));
                deleteRowButtonParam.setParentNumber(container.getNumber());
                deleteRowButtonParam.setName(ResManager.loadKDString("删行", "MetadataAddOn_3", "hdtc-hrdbs-business"));
                deleteRowButtonParam.setOperationKey(getButtonNumber(container, "delentry"));
                // 改变默认类型，放到扩展栏
                deleteRowButtonParam.setType("AdvConBarItemAp");
                deleteRowButtonParam.setOperationType("deleteentry");
                buttonParamList.addAll(ImmutableList.of(addRowButtonParam, deleteRowButtonParam));
            }
        });
    }

    /**
     * Example: location "loc", suffix "e1" and key "newentry" give "loc_e1_newentry". Location
     * alone gives "loc_newentry", suffix alone "e1_newentry", and neither gives "newentry".
     */
    private String getButtonNumber(ContainerParam containerParam, String buttonKey) {
        if (containerParam.getLocation() != null) {
            return new StringBuilder(containerParam.getLocation()).append("_").append(containerParam.getSuffix() == null ? "" : containerParam.getSuffix() + "_").append(buttonKey).toString();
        }
        if (containerParam.getSuffix() != null) {
            return new StringBuilder(containerParam.getSuffix()).append("_").append(buttonKey).toString();
        }
        return buttonKey;
    }

    /**
     * Maps each toolbar number to its suffix, then makes one Operation per button with key =
     * button number. The entry key is the suffix of the button's parent toolbar. Buttons without
     * such a parent get a null entry key, and handleOperation later resolves that to the first
     * entry.
     */
    private void initOperationParamList(List<OperationParam> operationParamList) {
        // 处理对应的分录编码
        Map<String, String> toolbarToEntryKeyMap = new HashMap<>();
        for (ContainerParam container : containerParamList) {
            if ("AdvConToolbarAp".equals(container.getType()) && StringUtils.isNotEmpty(container.getSuffix())) {
                toolbarToEntryKeyMap.put(container.getNumber(), container.getSuffix());
            }
        }
        buttonParamList.forEach(button -> {
            OperationParam operationParam = new OperationParam();
            operationParam.setName(button.getName());
            operationParam.setKey(button.getNumber());
            operationParam.setType("Operation");
            operationParam.setOperationType(button.getOperationType());
            operationParam.setEntryKey(toolbarToEntryKeyMap.get(button.getParentNumber()));
            operationParamList.add(operationParam);
        });
    }

    /**
     * Containers come first so that vectors, entries and fields can resolve their parents by
     * number. Entries are added before handleOperation so that EntryId lookups find newly added
     * entries. handleContainerInfo runs near the end, so its values override properties set by
     * earlier steps.
     */
    @Override
    public void handle() {
        handleContainer();
        handleVector();
        handleField();
        handleEntry();
        handleOperation();
        handleTemplate();
        handleButton();
        handleFormButtonShow();
        handleFormPlugin();
        handleTableName();
        handlePermissionDim();
        handlePermissionControl();
        handleContainerInfo();
        handleTimeLineConfig();
    }

    /**
     * 处理矢量图标
     */
    private void handleVector() {
        if (CollectionUtils.isEmpty(vectorParamList)) {
            return;
        }
        List<Map<String, Object>> metadataItemList = designMetadataParser.getFormMetadata();
        // Existing VectorAp keys are collected once, before the loop. Any vector whose number is
        // already present is skipped.
        List<String> vectorNumberList = metadataItemList.stream().filter(metadataItem -> "VectorAp".equals(metadataItem.get("_Type_")))
                .map(metadataItem -> (String) metadataItem.get("Key")).collect(Collectors.toList());
        vectorParamList.forEach(vectorParam -> {
            List<Map<String, Object>> formMetadataList = new ArrayList<>(vectorParamList.size());
            Map<String, Object> vectorMap = Maps.newHashMapWithExpectedSize(7);
            if (vectorNumberList.contains(vectorParam.getNumber())) {
                // 存在则不添加
                return;
            }
            vectorMap.put("_Type_", vectorParam.getType());
            vectorMap.put("Id", ID.genStringId());
            vectorMap.put("Index", vectorParam.getIndex());
            vectorMap.put("Name", vectorParam.getName());
            vectorMap.put("Key", vectorParam.getNumber());
            vectorMap.put("fontClass", vectorParam.getFontClass());
            // The rule map is applied after the standard keys, so it can override values such as
            // Name or Index.
            if (CollectionUtils.isNotEmpty(vectorParam.getVectorRuleMap())) {
                vectorMap.putAll(vectorParam.getVectorRuleMap());
            }
            String parentId = designMetadataParser.getIdByNumber(vectorParam.getContainerNumber());
            vectorMap.put("ParentId", parentId);
            formMetadataList.add(vectorMap);
            // Each vector is added on its own and the key-to-id map is rebuilt after it.
            designMetadataParser.addFormMetadata(formMetadataList);
            designMetadataParser.initKeyIdMap();
        });
    }

    /**
     * 处理时间轴配置
     */
    private void handleTimeLineConfig() {
        // Writes only when the form has a "timelineconfig" node and a node for the logic key.
        // logicKey is stored as a one-element list holding {id, text, key}, with id and text
        // copied from that field node's Id and Name.
        TimeLineConfigParam timeLineConfigParam = getMetadataContext().getMetadataGenParam().getBaseParam().getTimeLineConfigParam();
        if (timeLineConfigParam != null) {
            Map<String, Object> timeLineConfig = formMetadataNode.getNode("timelineconfig");
            Map<String, Object> logicKeyFieldMap = formMetadataNode.getNode(timeLineConfigParam.getLogicKey());
            if (timeLineConfig!=null && logicKeyFieldMap != null) {
                timeLineConfig.put("timeConstraintMode", timeLineConfigParam.getTimeConstraintMode());
                Map<String, Object> logicKeyMap = new HashMap<>();
                logicKeyMap.put("id", logicKeyFieldMap.get("Id"));
                logicKeyMap.put("text", logicKeyFieldMap.get("Name"));
                logicKeyMap.put("key", timeLineConfigParam.getLogicKey());
                timeLineConfig.put("logicKey", Collections.singletonList(logicKeyMap));
            }
        }
    }

    /**
     * 根据编码获取移动列表元数据中对应的节点map
     */
    private Map<String, Object> getNodeMapByNumber(String number) {
        // Walks the first form item's MobListMeta Items and returns the entry whose Key equals
        // number. Returns null when none matches.
        List<Map<String, Object>> formMetaItems = ((List<Map<String, Object>>) ((Map<String, Object>) formMetadataNode).get("Items"));
        List<Map<String, Object>> listItems = (List<Map<String, Object>>) ((Map<String, Object>) formMetaItems.get(0).get("MobListMeta")).get("Items");
        for (Map<String, Object> listItem : listItems) {
            if (listItem.get("Key").equals(number)) {
                return listItem;
            }
        }
        return null;
    }

    private void handleContainerInfo(){
        // For each key that exists in the form metadata, copies every parameter onto that node,
        // overwriting existing values. Keys with no matching node are ignored.
        if (ObjectUtils.isEmpty(containerHandleMap)) {
            return;
        }
        containerHandleMap.entrySet().forEach(entry -> {
            String key = entry.getKey();
            if (formMetadataNode.contains(key)) {
                Map<String, Object> nodeMap = formMetadataNode.getNode(key);
                Map<String, Object> paramMap = entry.getValue();
                paramMap.keySet().forEach(param -> {
                    nodeMap.put(param,paramMap.get(param));
                });
            }
        });
    }

    /**
     * 设置表单按钮的可见性
     */
    private void handleFormButtonShow() {
        // Every BarItemAp with a non-empty Key gets a Visible value: the mapped value if the key
        // is listed, otherwise "init". Each form item must carry _Type_, because toString is
        // called on it.
        if (CollectionUtils.isEmpty(formShowBtnMap)) {
            return;
        }
        List<Map<String, Object>> formMetadata = designMetadataParser.getFormMetadata();
        Set<String> formShowBtnkeySet = formShowBtnMap.keySet();
        formMetadata.stream().filter(node -> HRStringUtils.equals(node.get("_Type_").toString(), "BarItemAp"))
                .forEach(node -> {
                    Object buttonKey = node.get("Key");
                    if (ObjectUtils.isEmpty(buttonKey)){
                        return;
                    }
                    if (formShowBtnkeySet.contains(buttonKey.toString())) {
                        node.put("Visible", formShowBtnMap.get(buttonKey.toString()));
                    } else {
                        node.put("Visible", "init");
                    }
                });
    }

    private void handlePermissionDim() {
        // Writes the given map into the PermissionDimension section. Nothing is written when the
        // map is null or empty.
        Map<String, Object> permissionDimension = getMetadataContext().getMetadataGenParam().getPermissionDimension();
        if (CollectionUtils.isEmpty(permissionDimension)) {
            return;
        }
        designMetadataParser.addPermission(permissionDimension, "PermissionDimension");
    }

    private void handlePermissionControl() {
        // Writes the given map into the PermissionControl section. Nothing is written when the map
        // is null or empty.
        Map<String, Object> permissionControl = getMetadataContext().getMetadataGenParam().getPermissionControl();
        if (CollectionUtils.isEmpty(permissionControl)) {
            return;
        }
        designMetadataParser.addPermission(permissionControl, "PermissionControl");
    }

    /**
     * handle table name
     */
    private void handleTableName() {
        if (tableNoGenPredicateContainer.anyMatch(getMetadataContext().getMetadataGenParam().getBaseParam())) {
            return;
        }

        String tableName = getMetadataContext().getMetadataGenParam().getBaseParam().getTableName();
        String metadataNumber = getMetadataContext().getMetadataGenParam().getBaseParam().getMetadataNumber();
        // Only a derived name is truncated; a table name that was given is used unchanged.
        // Example: "tk_" plus a 24-character number gives 27 characters, which are cut to the
        // first 25.
        if (StringUtils.isEmpty(tableName)) {
            // The comparison with the ISV id ignores case and chooses the "t_" prefix; any other
            // ISV id gets "tk_".
            if ("kingdee".equalsIgnoreCase(getMetadataContext().getIsvId())) {
                tableName = "t_" + metadataNumber;
            } else {
                tableName = "tk_" + metadataNumber;
            }
            tableName = (tableName.length() > 25) ? tableName.substring(0, 25) : tableName;
        }

        getMetadataContext().getRootNode().addTable(tableName);
    }

    /**
     * handle container
     */
    private void handleContainer() {
        // Containers are inserted one at a time and the key-to-id map is rebuilt after each. A
        // container whose parent is added in the same run must therefore come after that parent in
        // the list.
        containerParamList.forEach(containerParam -> {
            // 存在则不添加
            if (formMetadataNode.contains(containerParam.getNumber()) && !containerParam.isUpdate()) {
                return;
            }
            // An update only re-parents existing items whose Key matches the container number.
            // Nothing new is inserted.
            if (containerParam.isUpdate()) {
                List<Map<String, Object>> formMetadataList = designMetadataParser.getFormMetadata();
                for (Map<String, Object> formMetadata : formMetadataList) {
                    if (formMetadata.get("Key").equals(containerParam.getNumber())) {
                        String parentId = designMetadataParser.getIdByNumber(containerParam.getParentNumber());
                        formMetadata.put("ParentId", parentId);
                    }
                }
            } else {
                List<Map<String, Object>> formMetadataList = new ArrayList<>(containerParamList.size());
                Map<String, Object> containerMap = Maps.newHashMapWithExpectedSize(7);
                containerMap.put("_Type_", containerParam.getType());
                containerMap.put("Id", ID.genStringId());
                containerMap.put("Index", containerParam.getIndex());
                containerMap.put("Name", containerParam.getName());
                containerMap.put("Key", containerParam.getNumber());
                containerMap.put("Collapsible", containerParam.isCollapsible());
                containerMap.put("Invisible", containerParam.isInvisible());
                // Only attachment panels get an EntityId, and only when addAttachmentEntityId
                // allows it.
                if ("AttachmentPanelAp".equals(containerParam.getType())) {
                    addAttachmentEntityId(containerMap, containerParam);
                }
                if (CollectionUtils.isNotEmpty(containerParam.getContainerRuleMap())) {
                    containerMap.putAll(containerParam.getContainerRuleMap());
                }
                String parentId = designMetadataParser.getIdByNumber(containerParam.getParentNumber());
                containerMap.put("ParentId", parentId);
                formMetadataList.add(containerMap);
                designMetadataParser.addFormMetadata(formMetadataList);
                designMetadataParser.initKeyIdMap();
            }
        });
    }

    /**
     * Uses the explicit attachment entity id when one is set. Otherwise it uses the Id of the
     * first form metadata item.
     */
    private void addAttachmentEntityId(Map<String, Object> containerMap, ContainerParam containerParam) {
        if (!containerParam.isAddAttachmentEntityId()) {
            return;
        }
        if (HRStringUtils.isNotEmpty(containerParam.getAttachmentEntityId())) {
            containerMap.put("EntityId", containerParam.getAttachmentEntityId());
            return;
        }
        containerMap.put("EntityId", designMetadataParser.getFormMetadata().get(0).get("Id"));
    }

    /**
     * handle template
     */
    private void handleTemplate() {
        // Uses the base parameter's other-rule map as the template. Nothing is written when the
        // map is null or empty.
        Map<String, Object> templateMap = getMetadataContext().getMetadataGenParam().getBaseParam().getOtherRuleMap();
        if (CollectionUtils.isEmpty(templateMap)) {
            return;
        }

        designMetadataParser.addTemplate(templateMap);
    }

    /**
     * handle operation
     */
    private void handleOperation() {
        List<Map<String, Object>> entityMetadata = designMetadataParser.getEntityMetadata();
        // Existing operation keys are read from the first entity item's Operations, counting only
        // items typed "Operation".
        List<Map<String, Object>> metadataOperationList = (List<Map<String, Object>>) entityMetadata.get(0).get("Operations");
        Set<Object> opKeySet = new HashSet<>();
        if (CollectionUtils.isNotEmpty(metadataOperationList)) {
            opKeySet = metadataOperationList.stream().filter(node -> HRStringUtils.equals(node.get("_Type_").toString(), "Operation")).map(node -> node.get("Key")).collect(Collectors.toSet());
        }
        Set<Object> finalOpKeySet = opKeySet;
        operationParamList.forEach(operationParam -> {
            // A key that already exists is passed to reEntityMeta with type, name, operation type,
            // plugins and key only. No new Id, Inherit flag or entry parameter is set.
            if (finalOpKeySet.contains(operationParam.getKey())) {
                List<Map<String, Object>> entityMetadataList = new ArrayList<>(operationParamList.size());
                Map<String, Object> operationMap = Maps.newHashMapWithExpectedSize(7);
                operationMap.put("_Type_", operationParam.getType());
                operationMap.put("Name", operationParam.getName());
                operationMap.put("OperationType", operationParam.getOperationType());
                operationMap.put("Plugins", operationParam.getPluginList());
                operationMap.put("Key", operationParam.getKey());
                entityMetadataList.add(operationMap);
                designMetadataParser.reEntityMeta(entityMetadataList);
                return;
            }
            List<Map<String, Object>> entityMetadataList = new ArrayList<>(operationParamList.size());
            Map<String, Object> operationMap = Maps.newHashMapWithExpectedSize(7);
            operationMap.put("_Type_", operationParam.getType());
            operationMap.put("Id", ID.genStringId());
            operationMap.put("Name", operationParam.getName());
            operationMap.put("OperationType", operationParam.getOperationType());
            operationMap.put("Inherit", Boolean.TRUE);
            // Operation types other than donothing and modify get an EntryOpParameter that points
            // at an entry id. donothing and modify carry plugins instead.
            if (!("donothing".equals(operationParam.getOperationType())) && !("modify".equals(operationParam.getOperationType()))) {
                Map<String, Object> parameter = new HashMap<>();
                parameter.put("_Type_", "EntryOpParameter");
                // When the operation has no entry key, the first entry parameter is used, so at
                // least one entry must exist in that case. Example: a created newentry button on a
                // toolbar with suffix "e1" resolves EntryId to the id of "e1".
                String entryKey = StringUtils.isNotEmpty(operationParam.getEntryKey()) ? operationParam.getEntryKey() : entryParamList.get(0).getEntryKey();
                String parentId = designMetadataParser.getIdByNumber(entryKey);
                parameter.put("EntryId", parentId);
                operationMap.put("Parameter", parameter);
            } else {
                operationMap.put("Plugins", operationParam.getPluginList());
            }
            operationMap.put("Key", operationParam.getKey());
            entityMetadataList.add(operationMap);
            designMetadataParser.addEntityMeta(entityMetadataList);
            designMetadataParser.initKeyIdMap();
        });
    }

    /**
     * handle button
     */
    private void handleButton() {
        if (CollectionUtils.isEmpty(buttonParamList)) {
            return;
        }
        List<Map<String, Object>> formMetadataList = new ArrayList<>(buttonParamList.size());
        buttonParamList.forEach(buttonParam -> {
            Map<String, Object> buttonMap = Maps.newHashMapWithExpectedSize(7);
            // An existing button map is reused, so the assignments below change that node in
            // place. New buttons get an Id, their type and colours, and a parent resolved from the
            // key-to-id map as it stood on entry.
            if (formMetadataNode.contains(buttonParam.getNumber())) {
                buttonMap = formMetadataNode.getNode(buttonParam.getNumber());
            } else {
                buttonMap.put("Id", ID.genStringId());
                buttonMap.put("Key", buttonParam.getNumber());
                buttonMap.put("Index", buttonParam.getIndex());
                buttonMap.put("_Type_", buttonParam.getType());
                buttonMap.put("BackColor", buttonParam.getBackColor());
                buttonMap.put("ForeColor", buttonParam.getForeColor());
                String parentId = designMetadataParser.getIdByNumber(buttonParam.getParentNumber());
                buttonMap.put("ParentId", parentId);
                formMetadataList.add(buttonMap);
            }
            // Name, Visible and OperationKey are written for both new and existing buttons.
            buttonMap.put("Name", buttonParam.getName());
            buttonMap.put("Visible", buttonParam.getVisible());
            buttonMap.put("OperationKey", buttonParam.getOperationKey());
        });
        // New buttons go in one batch, followed by a single rebuild of the key-to-id map.
        designMetadataParser.addFormMetadata(formMetadataList);
        designMetadataParser.initKeyIdMap();
    }

    /**
     * field
     */
    private void handleField() {
        // Indices are assigned before fields are cloned, so every field placed below has a
        // non-zero Index.
        handleFieldSeq();
        // Only fields marked for adding or flagged as vectors are placed.
        fieldParamList.stream().filter(it -> it.isAdd() || it.getVector()).forEach(fieldParam -> {
            // find meta data entity object node context
            MetadataSingleNode singleNode = findEntityObjSingleNode(fieldParam);

            // Vector fields clone the node already attached to their current node, instead of the
            // template from the entity object map.
            RefMetadataNode currentNode = getMetadataContext().getCurrentNodeMap().get(fieldParam);
            if (fieldParam.getVector()) {
                singleNode = getMetadataContext().getCurrentNodeMap().get(fieldParam).getMetadataSingleNode();
            }
            MetadataSingleNode newNode = singleNode.clone();

            // set preferred id
            String preferredId = fieldParam.getPreferredId();
            // A preferred id wins. Otherwise the id already reserved on the current node is used.
            newNode.setId(StringUtils.isNotEmpty(preferredId) ? preferredId : currentNode.getNewId());

            // modify base info
            newNode.setNumber(currentNode.getFieldParam().getNumber());
            newNode.setParentNumber(fieldParam.getContainerNumber());
            currentNode.setMetadataSingleNode(newNode);

            // The missing map is only logged. The put on the next line still dereferences it.
            if (newNode.getFormMetadataMap() == null) {
                LOG.error("newNode.getFormMetadataMap() == null, newNode = {}", JSON.toJSONString(newNode));
            }

            newNode.getFormMetadataMap().put("Invisible", fieldParam.isInvisible());
            // Fields that isMatch rejects are marked ignored and are not added to the form, entity
            // or tree nodes.
            if (newNode.isMatch()) {
                newNode.modifyBaseInfo();
                formMetadataNode.add(newNode);
                entityMetadataNode.add(newNode);
                entityTreeMetadataNode.add(newNode);
                modifyFieldOther(newNode, fieldParam);
            } else {
                fieldParam.setIgnore(true);
            }
        });
    }

    /**
     * Empty here. It is called after each matched top-level field is placed, and for entry fields
     * only when their entry uses a split table.
     */
    protected void modifyFieldOther(MetadataSingleNode newNode,FieldParam fieldParam){

    }

    /**
     * 处理字段序号
     */
    private void handleFieldSeq() {
        // Only zero indices are replaced, numbered in list order. Example: indices [0, 5, 0]
        // become [1001, 5, 1002].
        int seq = 1001;
        for (FieldParam fieldParam : fieldParamList) {
            if (fieldParam.getIndex() == 0) {
                fieldParam.setIndex(seq++);
            }
        }
    }

    /**
     * entry
     */
    private void handleEntry() {
        entryParamList.forEach(entryParam -> {
            // find meta data entry object node context
            MetadataSingleNode singleNode = findEntryObjSingleNode(entryParam);

            // 查找需要设值的
            RefMetadataNode currentNode = getMetadataContext().getCurrentEntryNodeMap().get(entryParam);
            // A node for the entry key in the entity metadata means the entry already exists, so
            // no new entry is built.
            Map<String, Object> node = entityMetadataNode.getNode(entryParam.getEntryKey());
            if (node == null) {
                MetadataSingleNode newNode = singleNode.clone();

                // set number
                newNode.setNumber(entryParam.getEntryKey());
                newNode.setEntry(true);
                // set preferred id
                String entryPreferredId = entryParam.getPreferredId();
                newNode.setId(StringUtils.isNotEmpty(entryPreferredId) ? entryPreferredId : currentNode.getNewId());
                newNode.setParentNumber(entryParam.getContainerNumber());
                // The container must already be in the key-to-id map, which handleContainer and
                // handleVector keep up to date.
                newNode.getEntryFormMetadataMap().put("ParentId", designMetadataParser.getIdByNumber(entryParam.getContainerNumber()));
                newNode.getEntityMetadataMap().put("TableName", entryParam.getTableName());
                newNode.getEntityMetadataMap().put("Name", entryParam.getEntryName());
                newNode.getEntryFormMetadataMap().put("Name", entryParam.getEntryName());
                newNode.getEntityTreeMetadataMap().put("Name", entryParam.getEntryName());
                // Field rules are applied last, so they can override the Name and ParentId set
                // above.
                newNode.getEntryFormMetadataMap().putAll(entryParam.getFieldRuleMap());

                currentNode.setMetadataSingleNode(newNode);
                if (newNode.isMatch()) {
                    newNode.modifyBaseInfo();
                    formMetadataNode.add(newNode);
                    entityMetadataNode.add(newNode);
                    entityTreeMetadataNode.add(newNode);
                    // The map is rebuilt so that later entries and handleOperation's EntryId
                    // lookups can find this entry.
                    designMetadataParser.initKeyIdMap();
                } else {
                    entryParam.setIgnore(true);
                }
            } else if (entryParam.isUseSplitTable()) {
                addSplitTable(node);
            }
            // Entry fields are processed for every entry, whether it is new, existing, or rejected
            // by isMatch.
            handleEntryField(entryParam);
        });
    }

    /**
     * 增加分表
     * @param node 分录实体元数据节点
     */
    void addSplitTable(Map<String, Object> node) {
        // Adds one "Z" split table, creating the SplitTables list if needed. A second call finds
        // the existing "Z" and adds nothing. computeIfAbsent also writes an empty Suffix into
        // existing entries that have none.
        String suffix = "Z";
        boolean exist = false;
        List<Map<String, Object>> splitTableList = (List<Map<String, Object>>) node.computeIfAbsent("SplitTables", (split) -> Lists.<Map<String, Object>>newArrayListWithCapacity(10));
        for (Map<String, Object> splitTableMap : splitTableList) {
            String existSuffix = (String) splitTableMap.computeIfAbsent("Suffix", (split) -> "");
            if (suffix.equals(existSuffix)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            Map<String, Object> splitTableMap = Maps.newLinkedHashMapWithExpectedSize(16);
            splitTableMap.put("_Type_", "SplitTable");
            splitTableMap.put("Suffix", suffix);
            splitTableMap.put("Description", "split table " + suffix);
            splitTableMap.put("Id", ID.genStringId());
            splitTableList.add(splitTableMap);
        }
    }

    /**
     * entry-field
     */
    private void handleEntryField(EntryParam entryParam) {
        // Only entry fields marked for adding are placed.
        entryParam.getFieldParamList().stream().filter(it -> it.isAdd()).forEach(fieldParam -> {
            // find meta data entity object node context
            MetadataSingleNode singleNode = findEntryEntityObjSingleNode(fieldParam);

            // 查找需要设值的
            RefMetadataNode currentNode = getMetadataContext().getCurrentEntryEntityNodeMap().get(fieldParam);

            MetadataSingleNode newNode = singleNode.clone();

            // set number
            newNode.setNumber(fieldParam.getNumber());

            // set preferred id
            String preferredId = fieldParam.getPreferredId();
            newNode.setId(StringUtils.isNotEmpty(preferredId) ? preferredId : currentNode.getNewId());
            newNode.setParentNumber(fieldParam.getContainerNumber());
            currentNode.setMetadataSingleNode(newNode);

            newNode.getFormMetadataMap().put("Invisible", fieldParam.isInvisible());

            // The derived name is recorded in the shared key-to-table map before the isMatch
            // check, so it counts toward later numbering even if the field is ignored.
            if (fieldParam.getType().equals("MulBasedataFieldentry")) {
                keyTableNameMap.put(fieldParam.getNumber(), getMulTableName(entryParam));
            }

            if (newNode.isMatch()) {
                newNode.modifyBaseInfo();
                formMetadataNode.add(newNode);
                entityMetadataNode.add(newNode);
                entityTreeMetadataNode.add(newNode);
                if (entryParam.isUseSplitTable()) {
                    modifyFieldOther(newNode, fieldParam);
                }
            } else {
                fieldParam.setIgnore(true);
            }
        });
    }

    /**
     * 获取主表表名前缀
     *
     * @param mainTableName 主表表名
     * @return 主表表名前缀
     */
    private String getMainTablePrefix(String mainTableName) {
        // Example: a 30-character table name is cut to its first 21 characters. Names of 21
        // characters or fewer are returned unchanged.
        if (mainTableName.length() <= MetaNodeConstants.MUL_TABLE_NAME_PREFIX_MAX_LENGTH) {
            return mainTableName;
        } else {
            return mainTableName.substring(0, MetaNodeConstants.MUL_TABLE_NAME_PREFIX_MAX_LENGTH);
        }
    }

    /**
     * 获取多选基础资料附录表表名
     *
     * @param entryParam 分录参数
     * @return 多选基础资料附录表表名
     */
    private String getMulTableName(EntryParam entryParam) {
        String mainTableName = entryParam.getTableName();
        // 主表表名为空，则表名为空
        if (StringUtils.isEmpty(mainTableName)) {
            return "";
        }
        // 主表表名前缀
        String mainTableNamePrefix = getMainTablePrefix(mainTableName);
        return getMulTableName(mainTableNamePrefix);
    }

    /**
     * 获取多选基础资料附录表表名
     * <p>
     * 与已生成的表名进行比较，取最大序号加一。
     *
     * @param mainTableNamePrefix 主表表名前缀
     */
    private String getMulTableName(String mainTableNamePrefix) {
        // The prefix is placed into the regex as is, and suffixes of one or two digits are
        // counted. Example: stored names "tk_x_m1" and "tk_x_m3" give maxIndex 3 and the result
        // "tk_x_m4". "tk_x_m100" does not match, and an empty map gives "_m1".
        String regex = mainTableNamePrefix + "_m(\\d{1,2})";
        Pattern pattern = Pattern.compile(regex);
        int maxIndex = 0;

        for (Map.Entry<String, String> mapEntry : keyTableNameMap.entrySet()) {
            String tableName = mapEntry.getValue();
            Matcher matcher = pattern.matcher(tableName);
            if (matcher.matches()) {
                String indexStr = matcher.group(1);
                int index = Integer.parseInt(indexStr);
                if (index > maxIndex) {
                    maxIndex = index;
                }
            }
        }
        return mainTableNamePrefix + "_m" + (maxIndex + 1);
    }

    /**
     * 处理表单插件
     */
    private void handleFormPlugin() {
        // Passes the plugin list to the root node as is, even when it is empty.
        getMetadataContext().getRootNode().addFormPlugin(formPluginParamList);
    }

    /**
     * find entity  single node context
     *
     * @param fieldParam fieldParam
     * @return MetadataSingleNode
     */
    private MetadataSingleNode findEntityObjSingleNode(FieldParam fieldParam) {
        // The lookup is keyed by the parameter object itself, so the context must have registered
        // this same instance.
        return getMetadataContext().getEntityObjNodeMap().get(fieldParam).getMetadataSingleNode();
    }

    /**
     * find entry object single node context
     *
     * @param entryParam entryParam
     * @return MetadataSingleNode
     */
    private MetadataSingleNode findEntryObjSingleNode(EntryParam entryParam) {
        // The lookup is keyed by the entry parameter object itself, so the context must have
        // registered this same instance.
        return getMetadataContext().getEntryObjNodeMap().get(entryParam).getMetadataSingleNode();
    }

    /**
     * find entry entity object single node context
     *
     * @param fieldParam fieldParam
     * @return MetadataSingleNode
     */
    private MetadataSingleNode findEntryEntityObjSingleNode(FieldParam fieldParam) {
        // The lookup is keyed by the entry field parameter object itself, so the context must have
        // registered this same instance.
        return getMetadataContext().getEntryEntityObjNodeMap().get(fieldParam).getMetadataSingleNode();
    }
}
