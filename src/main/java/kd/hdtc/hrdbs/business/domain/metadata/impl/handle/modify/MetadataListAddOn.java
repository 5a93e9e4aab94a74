/*
 * Rewrites the list-page part of a form's design metadata, held as a list of node maps, from
 * generation parameters taken from the metadata context. handle first applies page-level settings
 * when list parameters exist: form ids, plugins, toolbar buttons, button visibility,
 * operation-column items, merge columns and card view. It then deletes the existing non-inherited
 * column and filter nodes of every field that carries list settings. Finally it builds new
 * table-header, fast-filter, scheme-filter and common-filter nodes for those fields that are not
 * being deleted. The new field nodes are gathered in a separate buffer and appended to the
 * metadata only at the end.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.list.SeqColumnType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.ListMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.enums.ListFieldTypeEnum;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.ButtonParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ListOperationColItemParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ListParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MergeListColumnParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 修改元数据ListAddon节点信息
 */
public class MetadataListAddOn extends MetadataHandle {

    private static final Log LOG = LogFactory.getLog(MetadataListAddOn.class);


    /**
     * 元数据字段参数
     */
    private final List<FieldParam> fieldParamList;
    /**
     * 元数据分录参数
     */
    private final List<EntryParam> entryParamList;

    /**
     * 元数据列表参数
     */
    private final ListParam listParam;

    /**
     * Fields that carry list settings, gathered by the constructor from the top-level fields and
     * then from every entry's fields, in that order.
     */
    private final List<FieldParam> needFieldParamList = Lists.newArrayList();


    /**
     * The node maps of the list metadata; every step edits this list in place, and the first
     * element is treated as the list's base node.
     */
    private final List<Map<String, Object>> listNodeMetadata;

    private final ListMetadataNode listMetadataNode;

    /**
     * Buffer for the field nodes built by doModifyNode, kept apart so that clearNode never sees
     * them; handle appends it at the end.
     */
    private List<Map<String, Object>> nodeList = Lists.newArrayList();

    /**
     * Display index shared by all nodes built for one field; it starts at 1000 and goes up once
     * per field that is not being deleted.
     */
    private int index = 1000;

    /**
     * Everything is read from the metadata context at construction, so the context must already
     * hold the parsed design metadata and the generation parameters.
     */
    public MetadataListAddOn() {
        this.listNodeMetadata = getMetadataContext().getDesignMetadataParser().getListMetadata();
        this.fieldParamList = getMetadataContext().getMetadataGenParam().getFieldParamList();
        this.entryParamList = getMetadataContext().getMetadataGenParam().getEntryParamList();
        this.listParam = getMetadataContext().getMetadataGenParam().getListParam();
        this.listMetadataNode = getMetadataContext().getListMetadataNode();
        initFieldListParamList(this.fieldParamList);
        for (EntryParam entryParam : this.entryParamList) {
            initFieldListParamList(entryParam.getFieldParamList());
        }

    }

    /**
     * Page-level settings come first, then removal, then rebuilding; if no field has list
     * settings, only the page-level settings are applied and nothing is appended.
     */
    @Override
    public void handle() {
        if (listParam != null) {
            handleListNode();
        }

        if (CollectionUtils.isEmpty(needFieldParamList)) {
            return;
        }
        // Removal must come before the buffered nodes are appended, so that the old nodes of a
        // field are gone before its replacements are added.
        doRemoveNode();
        doModifyNode();

        listNodeMetadata.addAll(nodeList);
    }

    /**
     * 列表页面设置
     */
    private void handleListNode() {
        // Assumes the metadata holds at least one node and that the first is the list's base node;
        // the form ids and the plugin list are written onto it.
        Map<String, Object> listNodeBaseMap = listNodeMetadata.get(0);

        if (listParam.getListFormId() != null) {
            listNodeBaseMap.put("ListFormId", listParam.getListFormId());
        }

        if (listParam.getListF7FormId() != null) {
            listNodeBaseMap.put("F7ListFormId", listParam.getListF7FormId());
        }

        //列表插件
        if (listParam.getListPluginParamList() != null) {
            addListPlugin(listParam.getListPluginParamList(), listNodeBaseMap);
        }

        // 列表按钮
        if (listParam.getListButtonParamList() != null) {
            addListButton(listParam.getListButtonParamList());
        }

        // 需要展示的按钮列表
        if (CollectionUtils.isNotEmpty(listParam.getNeedShowBtnList())) {
            handleNeedShowBtn(listParam.getNeedShowBtnList());
        }

        // 操作列按钮
        if (CollectionUtils.isNotEmpty(listParam.getListOperationColItemParamList())) {
            addListOperationColItemParamList(listParam.getListOperationColItemParamList());
        }

        if (CollectionUtils.isNotEmpty(listParam.getMergeListColumnList())) {
            addMergeListColumnList(listParam.getMergeListColumnList());
        }

        //是否默认显示卡片视图
        handleShowCardView();


    }

    /**
     * 合并列
     *
     * @param mergeListColumnList
     */
    private void addMergeListColumnList(List<List<MergeListColumnParam>> mergeListColumnList) {
        // Only top-level fields are looked up here, not entry fields; Collectors.toMap without a
        // merge function throws IllegalStateException if two fields share a number.
        Map<String, FieldParam> fieldNumberAndFieldParamMap = fieldParamList.stream()
                .collect(Collectors.toMap(FieldParam::getNumber, fieldParam -> fieldParam));
        // Snapshot of the nodes by Key, taken before the loop, where the last node wins on a
        // duplicate key; it is used only to see whether a merge group already exists.
        Map<String, Map<String, Object>> nodeKeyAndNodeInfoMap = listNodeMetadata.stream()
                .collect(Collectors.toMap(node -> node.get("Key").toString(), node -> node, (oldValue, newValue) -> newValue));
        for (int i = 0; i < mergeListColumnList.size(); i++) {
            List<MergeListColumnParam> mergeColumnList = mergeListColumnList.get(i);
            // The first column of each group names the group, so every group must hold at least
            // one column.
            MergeListColumnParam column = mergeColumnList.get(0);
            // Groups are keyed by their position, e.g. the second group gets key
            // mergelistcolumnap1 and Index 2.
            String mergeListColumnApKey = "mergelistcolumnap" + i;
            String mergeListColumnApId = ID.genStringId();
            FieldParam fieldParam = fieldNumberAndFieldParamMap.get(column.getFieldNumber());
            Map<String, Object> nodeInfo = nodeKeyAndNodeInfoMap.get(mergeListColumnApKey);

            // A group is built only when no node with its key exists yet and its first column's
            // field is a known top-level field; otherwise the whole group is skipped.
            if (nodeInfo == null && fieldParam != null) {
                Map<String, Object> listNodeMap = Maps.newLinkedHashMap();
                listNodeMap.put("ParentId", "gridview");
                listNodeMap.put("_Type_", "MergeListColumnAp");
                listNodeMap.put("Id", mergeListColumnApId);
                listNodeMap.put("Index", i + 1);
                listNodeMap.put("Key", mergeListColumnApKey);
                listNodeMap.put("Name", fieldParam.getName());
                listNodeMetadata.add(listNodeMap);
                mergeColumnList.forEach(mergeColumn -> {
                    Map<String, Object> columnNodeMap = Maps.newLinkedHashMap();
                    columnNodeMap.put("Order", "NotOrder");
                    columnNodeMap.put("ParentId", mergeListColumnApId);
                    columnNodeMap.put("_Type_", mergeColumn.getType());
                    columnNodeMap.put("SeqColumnType", "NotSeq");
                    columnNodeMap.put("ListFieldId", mergeColumn.getFieldNumber());
                    columnNodeMap.put("Id", ID.genStringId());
                    // Key is the lowercased node type followed by the field number, e.g. type
                    // ListColumnAp and field name give listcolumnapname.
                    columnNodeMap.put("Key", getNodeKey((String) columnNodeMap.get("_Type_"), mergeColumn.getFieldNumber()));
                    columnNodeMap.put("ColumnOrderAndFilter", "1");
                    columnNodeMap.put("Name", mergeColumn.getFieldName());

                    // Any existing node with the same key is dropped first, so the column moves
                    // under the merge group rather than showing twice.
                    removeListNode(columnNodeMap.get("Key") + "");
                    listNodeMetadata.add(columnNodeMap);
                });
            }
        }
    }

    /**
     * Removes every node whose Key equals the given key, not only the first match.
     */
    private void removeListNode(String fieldKey) {
        listNodeMetadata.removeIf(node -> fieldKey.equals(node.get("Key")));
    }

    private static String getNodeKey(String apType, String queryKey) {
        return apType.toLowerCase(Locale.ROOT) + queryKey;
    }


    /**
     * Maps a field type to its list column node type through ListFieldTypeEnum, falling back to
     * ListColumnAp for types the enum does not know.
     */
    private String getColumnApType(String type) {
        ListFieldTypeEnum listFieldTypeEnum = ListFieldTypeEnum.getFieldType(type);
        String columnApType = "ListColumnAp";

        if (listFieldTypeEnum != null) {
            columnApType = listFieldTypeEnum.getListColumnAp();
        }

        return columnApType;
    }

    /**
     * 需要展示的按钮列表
     * @param needShowBtnKeyList
     */
    private void handleNeedShowBtn(List<String> needShowBtnKeyList) {
        // Every BarItemAp node ends up visible only if its key is in the requested list and hidden
        // otherwise, so buttons not listed are hidden.
        for (Map<String, Object> node : listNodeMetadata) {
            if (HRStringUtils.equals(node.get("_Type_").toString(), "BarItemAp")) {
                Object btnKey = node.get("Key");
                // A node with an empty key is skipped, and the pass goes on to the buttons after it.
                if (ObjectUtils.isEmpty(btnKey)) {
                    continue;
                }
                if(needShowBtnKeyList.contains(btnKey)) {
                    node.put("Invisible", false);
                } else {
                    node.put("Invisible", true);
                }
                // The tblnew button also loses its dropdown items, so only its main action
                // remains.
                if (HRStringUtils.equals(btnKey.toString(), "tblnew")) {
                    node.remove("DropdownItems");
                }
            }
        }
    }

    /**
     * 是否默认显示卡片视图
     */
    private void handleShowCardView() {
        boolean showCardView = listParam.isShowCardView();
        // Only the first ListCardViewAp node is changed; if there is none, the setting has no
        // effect.
        Optional<Map<String, Object>> cardViewMapOptional = listNodeMetadata.stream().filter(node -> HRStringUtils.equals(node.get("_Type_").toString(), "ListCardViewAp")).findFirst();
        if (cardViewMapOptional.isPresent()) {
            Map<String, Object> cardViewMap = cardViewMapOptional.get();
            cardViewMap.put("Invisible", !showCardView);
        }
    }


    /**
     * Adds each item to its parent operation column, creating the column when no node has its
     * parent key. It then trims the column of the first item so that it keeps only the requested
     * operation keys.
     */
    private void addListOperationColItemParamList(List<ListOperationColItemParam> listOperationColItemParamList) {
        // 先塞入操作列，确保存在
        listOperationColItemParamList.forEach(item -> {
            Optional<Map<String, Object>> operationColumnOptional =
                    listNodeMetadata.stream().filter(node -> HRStringUtils.equals(node.get("Key").toString(), item.getParentKey())).findFirst();
            Map<String, Object> operationColumnMap;
            if (operationColumnOptional.isPresent()) {
                operationColumnMap = operationColumnOptional.get();
            } else {
                // A newly created column gets a generated Id and a localized name; ParentId and
                // type come from the item.
                operationColumnMap = new HashMap<>();
                operationColumnMap.put("ParentId", item.getParentId());
                operationColumnMap.put("_Type_", item.getParentType());
                operationColumnMap.put("Id", ID.genStringId());
                operationColumnMap.put("Key", item.getParentKey());
                operationColumnMap.put("Name", ResManager.loadKDString("操作列", "MetadataListAddOn_0", "hdtc-hrdbs-business"));
                listNodeMetadata.add(operationColumnMap);
            }
            // Columns that already have items are appended to; otherwise a new item list is
            // created and stored on the column.
            if (operationColumnMap.containsKey("OperationColItems")) {
                List<Map<String, Object>> operationColItemList = (List<Map<String, Object>>) operationColumnMap.get("OperationColItems");
                addOperationColItem(item, operationColItemList);
            } else {
                List<Map<String, Object>> operationColItemList = Lists.newArrayListWithExpectedSize(10);
                addOperationColItem(item, operationColItemList);
                operationColumnMap.put("OperationColItems", operationColItemList);
            }
        });
        Set<String> needOperateKeySet = listOperationColItemParamList.stream().map(ListOperationColItemParam::getOperationKey).collect(Collectors.toSet());
        // Only the first item's parent column is trimmed; get() cannot fail because the loop above
        // made sure that column exists, and the caller passes a non-empty list.
        Map<String, Object> operationColumnMap = listNodeMetadata.stream().filter(node -> HRStringUtils.equals(node.get("Key").toString(), listOperationColItemParamList.get(0).getParentKey())).findFirst().get();
        List<Map<String, Object>> operationColItemList = (List<Map<String, Object>>) operationColumnMap.get("OperationColItems");
        // Items already on the column whose operation keys were not requested are dropped here,
        // while the requested ones that were added or already present are kept.
        List<Map<String, Object>> finalOperationColItemList = operationColItemList.stream()
                .filter(node -> needOperateKeySet.contains(node.get("operationKey").toString()))
                .collect(Collectors.toList());

        operationColumnMap.put("OperationColItems", finalOperationColItemList);
    }

    private void addOperationColItem(ListOperationColItemParam item, List<Map<String, Object>> operationColItemList) {
        // Items are matched by operationKey, so a repeated key is never added twice to the same
        // column.
        Set<Object> itemKeySet = operationColItemList.stream().map(node -> node.get("operationKey").toString()).collect(Collectors.toSet());
        if (itemKeySet.contains(item.getOperationKey())) {
            return;
        }
        // Each new item gets a generated id and an empty permissionId.
        Map<String, Object> itemColMap = ImmutableMap.<String, Object>builder()
                .put("operationKey", item.getOperationKey())
                .put("permissionId", "")
                .put("_Type_", item.getType())
                .put("operationName", item.getOperationName())
                .put("id", ID.genStringId())
                .build();
        operationColItemList.add(itemColMap);
    }

    /**
     * 添加列表按钮
     */
    public void addListButton(List<ButtonParam> listButtonList) {
        // 表单已有按钮
        Set<Object> btnKeySet = listNodeMetadata.stream()
                .filter(node -> HRStringUtils.equals(node.get("_Type_").toString(), "BarItemAp"))
                .map(node -> node.get("Key")).collect(Collectors.toSet());
        // For a known key, the node is taken from the key-to-node map of ListMetadataNode and
        // given the new operation and name in place; otherwise a new node is built and added to
        // the list metadata.
        listButtonList.forEach(btn -> {
            Map<String, Object> listBtn = new HashMap<>();
            // 如果已经存在按钮
            if (btnKeySet.contains(btn.getNumber())) {
                listBtn = listMetadataNode.getKeyNodeMap().get(btn.getNumber());
            } else {
                listBtn.put("Key", btn.getNumber());
                listBtn.put("ParentId", btn.getParentNumber());
                listBtn.put("_Type_", btn.getType());
                listBtn.put("Id", ID.genStringId());
                listBtn.put("BackColor", btn.getBackColor());
                listBtn.put("ForeColor", btn.getForeColor());
                listBtn.put("Style", btn.getStyle());
                // New buttons are marked Inherit, which also makes clearNode skip them later in
                // handle.
                listBtn.put("Inherit", true);
                listNodeMetadata.add(listBtn);
            }
            listBtn.put("OperationKey", btn.getOperationKey());
            listBtn.put("Name", btn.getName());
        });
    }

    /**
     * 列表插件
     */
    public void addListPlugin(List<FormPluginParam> pluginParamList, Map<String, Object> listNodeBaseMap) {
        // Reuses the base node's plugin list when it has one, else starts an empty list that is
        // written back at the end.
        List<Map<String, Object>> pluginList = Optional.ofNullable((List<Map<String, Object>>) listNodeBaseMap.get("Plugins"))
                .orElseGet(() -> new ArrayList<>(pluginParamList.size()));
        // Class names already present, taken once before the loop; only plugins whose class name
        // is absent are added.
        Set<String> containPlugins = pluginList.stream().map(plugin -> String.valueOf(plugin.get("ClassName"))).collect(Collectors.toSet());
        pluginParamList.forEach(formPluginParam -> {
            if (CollectionUtils.isEmpty(containPlugins) || !containPlugins.contains(formPluginParam.getClassName())) {
                Map<String, Object> plugin = ImmutableMap.<String, Object>builder()
                        .put("FPK", "")
                        .put("_Type_", "Plugin")
                        .put("Description", Strings.nullToEmpty(formPluginParam.getDescription()))
                        .put("ClassName", formPluginParam.getClassName())
                        .put("Enabled", formPluginParam.getEnable())
                        .put("BizAppId", "")
                        .put("RowKey", pluginList.size() + 1)
                        .put("Inherit", true)
                        .build();
                pluginList.add(plugin);
            }
        });
        // 覆盖原来的插件
        listNodeBaseMap.put("Plugins", pluginList);
    }

    /**
     * 删除已存在的元数据
     */
    private void doRemoveNode() {
        // The number matched against nodes is the list field number when it is set, else the field
        // number, the same rule the add methods use to name new nodes.
        List<String> fieldNumberList = Lists.newArrayListWithExpectedSize(needFieldParamList.size());
        // Fields marked DELETE are included, so their nodes are removed here and doModifyNode
        // never adds them back.
        for (FieldParam fieldParam : needFieldParamList) {
            String fieldNumber = fieldParam.getNumber();
            if (fieldParam.getFieldListParam() != null && HRStringUtils.isNotEmpty(fieldParam.getFieldListParam().getFieldListNumber())) {
                fieldNumber = fieldParam.getFieldListParam().getFieldListNumber();
            }
            fieldNumberList.add(fieldNumber);
        }
        clearNode(fieldNumberList);
    }

    /**
     * 根据字段名称清理节点
     */
    private void clearNode(List<String> fieldNumberList) {
        Iterator<Map<String, Object>> iterator = listNodeMetadata.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> nodeMap = iterator.next();
            // 继承节点，不处理
            boolean inherit = (Boolean) nodeMap.getOrDefault("Inherit", false);
            if (inherit) {
                continue;
            }
            if (fieldNumberList.contains(nodeMap.get("ListFieldId"))) {
                iterator.remove();
                continue;
            }
            if (fieldNumberList.contains(nodeMap.get("FieldName"))) {
                iterator.remove();
            }
        }
    }

    /**
     * For each field not being deleted, up to four nodes are built in a fixed order; each builder
     * checks its own flag on the field's list settings.
     */
    private void doModifyNode() {
        for (FieldParam fieldParam : this.needFieldParamList) {
            if (NodeHandleTypeEnum.DELETE != fieldParam.getNodeHandleTypeEnum()) {
                addListNodeMap(fieldParam);
                addFastFilterNode(fieldParam);
                addSchemeFilterNode(fieldParam);
                addNormalQueryFilter(fieldParam);
                // All nodes of one field share the same Index: the first field gets 1000, the next
                // 1001, and so on. Fields being deleted do not use an index.
                index++;
            }
        }
    }

    /**
     * Builds a grid column only when the field's list settings ask for a table header.
     */
    private void addListNodeMap(FieldParam fieldParam) {
        FieldListParam fieldListParam = fieldParam.getFieldListParam();
        if (fieldListParam == null || !fieldListParam.isTableHeader()) {
            return;
        }
        String fieldListNumber = HRStringUtils.isNotEmpty(fieldListParam.getFieldListNumber()) ? fieldListParam.getFieldListNumber() : fieldParam.getNumber();
        // An empty column type makes the method skip the field and build no column.
        String columnApType = getColumnApType(fieldParam.getType(), "ListColumnAp");
        if ("".equals(columnApType)) {
            return;
        }

        Map<String, Object> listNodeMap = Maps.newLinkedHashMap();
        listNodeMap.put("ParentId", "gridview");
        listNodeMap.put("_Type_", columnApType);
        // The list field name is used as the column title when set, else the field name.
        listNodeMap.put("Name", HRStringUtils.isNotEmpty(fieldListParam.getFieldListName()) ? fieldListParam.getFieldListName() : fieldParam.getName());
        listNodeMap.put("Order", "NotOrder");
        listNodeMap.put("SeqColumnType", SeqColumnType.NotSeq.name());
        listNodeMap.put("ListFieldId", fieldListNumber);
        listNodeMap.put("Id", ID.genStringId());
        // e.g. type ListColumnAp with list field number name gives key listcolumnapname.
        listNodeMap.put("Key", getFilterKey((String) listNodeMap.get("_Type_"), fieldListNumber));
        listNodeMap.put("Index", ConvertUtils.toString(index));

        if (fieldListParam.isHyperLink()) {
            listNodeMap.put("Hyperlink", Boolean.TRUE);
        }
        listNodeMap.put("ColumnOrderAndFilter", Boolean.TRUE);
        // Hidden columns carry an empty Visible value; visible ones have no Visible entry at all.
        if (fieldListParam.isVisible()) {
            listNodeMap.remove("Visible");
        } else {
            //是否隐藏列
            listNodeMap.put("Visible", "");
        }
        nodeList.add(listNodeMap);
    }

    /**
     * Builds a fast-search filter under fastsearchgridview when the fast-filter flag is set; the
     * name, key and index follow the same rules as the grid column.
     */
    private void addFastFilterNode(FieldParam fieldParam) {
        FieldListParam fieldListParam = fieldParam.getFieldListParam();
        if (fieldListParam == null || !fieldListParam.isFastFilter()) {
            return;
        }
        String fieldListNumber = HRStringUtils.isNotEmpty(fieldListParam.getFieldListNumber()) ? fieldListParam.getFieldListNumber() : fieldParam.getNumber();
        String columnApType = getColumnApType(fieldParam.getType(), "FilterColumnAp");
        if ("".equals(columnApType)) {
            return;
        }

        Map<String, Object> fastFilterNodeMap = Maps.newLinkedHashMap();
        fastFilterNodeMap.put("ParentId", "fastsearchgridview");
        fastFilterNodeMap.put("_Type_", columnApType);
        fastFilterNodeMap.put("Id", ID.genStringId());
        fastFilterNodeMap.put("FieldName", fieldListNumber);
        fastFilterNodeMap.put("Name", HRStringUtils.isNotEmpty(fieldListParam.getFieldListName()) ? fieldListParam.getFieldListName() : fieldParam.getName());
        fastFilterNodeMap.put("Key", getFilterKey((String) fastFilterNodeMap.get("_Type_"), fieldListNumber));
        fastFilterNodeMap.put("Index", ConvertUtils.toString(index));
        nodeList.add(fastFilterNodeMap);
    }

    /**
     * Builds a scheme filter under schemefilterview when the scheme-filter flag is set; the naming
     * rules match the other builders.
     */
    private void addSchemeFilterNode(FieldParam fieldParam) {
        FieldListParam fieldListParam = fieldParam.getFieldListParam();
        if (fieldListParam == null || !fieldListParam.isSchemeFilter()) {
            return;
        }
        String fieldListNumber = HRStringUtils.isNotEmpty(fieldListParam.getFieldListNumber()) ? fieldListParam.getFieldListNumber() : fieldParam.getNumber();
        String columnApType = getColumnApType(fieldParam.getType(), "SchemeFilterColumnAp");
        if ("".equals(columnApType)) {
            return;
        }

        Map<String, Object> schemeFilterNodeMap = Maps.newLinkedHashMap();
        schemeFilterNodeMap.put("ParentId", "schemefilterview");
        schemeFilterNodeMap.put("_Type_", columnApType);
        schemeFilterNodeMap.put("Id", ID.genStringId());
        schemeFilterNodeMap.put("FieldName", fieldListNumber);
        schemeFilterNodeMap.put("Key", getFilterKey((String) schemeFilterNodeMap.get("_Type_"), fieldListNumber));
        schemeFilterNodeMap.put("Name", HRStringUtils.isNotEmpty(fieldListParam.getFieldListName()) ? fieldListParam.getFieldListName() : fieldParam.getName());
        schemeFilterNodeMap.put("Index", ConvertUtils.toString(index));
        nodeList.add(schemeFilterNodeMap);
    }

    /**
     * Builds a common filter under filtergridview when the common-filter flag is set; it also
     * needs a Type entry chosen by buildNormalQueryNodeMap.
     */
    private void addNormalQueryFilter(FieldParam fieldParam) {
        FieldListParam fieldListParam = fieldParam.getFieldListParam();
        if (fieldListParam == null || !fieldListParam.isNormalQueryFilter()) {
            return;
        }

        String fieldListNumber = HRStringUtils.isNotEmpty(fieldListParam.getFieldListNumber()) ? fieldListParam.getFieldListNumber() : fieldParam.getNumber();
        String columnApType = getColumnApType(fieldParam.getType(), "CommonFilterColumnAp");
        if ("".equals(columnApType)) {
            return;
        }

        Map<String, Object> normalQueryNodeMap = Maps.newLinkedHashMap();
        normalQueryNodeMap.put("ParentId", "filtergridview");
        normalQueryNodeMap.put("_Type_", columnApType);
        normalQueryNodeMap.put("Id", ID.genStringId());
        normalQueryNodeMap.put("FieldName", fieldListNumber);
        normalQueryNodeMap.put("Key", getFilterKey((String) normalQueryNodeMap.get("_Type_"), fieldListNumber));
        normalQueryNodeMap.put("Name", HRStringUtils.isNotEmpty(fieldListParam.getFieldListName()) ? fieldListParam.getFieldListName() : fieldParam.getName());
        normalQueryNodeMap.put("Index", ConvertUtils.toString(index));

        buildNormalQueryNodeMap(normalQueryNodeMap, columnApType, fieldParam);
        nodeList.add(normalQueryNodeMap);

    }

    /**
     * Base-data filters get text, date filters get date, and every other filter type gets enum.
     */
    private void buildNormalQueryNodeMap(Map<String, Object> normalQueryNodeMap, String columnApType, FieldParam fieldParam) {
        if ("CommonBaseDataFilterColumnAp".equals(columnApType)) {
            normalQueryNodeMap.put("Type", "text");
        } else if ("CommonDateFilterColumnAp".equals(columnApType)) {
            normalQueryNodeMap.put("Type", "date");
        } else {
            normalQueryNodeMap.put("Type", "enum");
        }
    }

    /**
     * Picks the node type for one kind of list node from the field type. An unknown field type
     * falls back to the kind's own name, e.g. FilterColumnAp. An unknown kind returns empty, which
     * the callers treat as a reason to skip.
     */
    private String getColumnApType(String fieldType, String columnAp) {
        ListFieldTypeEnum listFieldTypeEnum = ListFieldTypeEnum.getFieldType(fieldType);
        if ("ListColumnAp".equals(columnAp)) {
            if (listFieldTypeEnum == null) {
                return "ListColumnAp";
            }
            return listFieldTypeEnum.getListColumnAp();
        }
        if ("FilterColumnAp".equals(columnAp)) {
            if (listFieldTypeEnum == null) {
                return "FilterColumnAp";
            }
            return listFieldTypeEnum.getFastFilterColumnAp();
        }
        if ("CommonFilterColumnAp".equals(columnAp)) {
            if (listFieldTypeEnum == null) {
                return "CommonFilterColumnAp";
            }
            return listFieldTypeEnum.getNormalFilterColumnAp();
        }
        if ("SchemeFilterColumnAp".equals(columnAp)) {
            if (listFieldTypeEnum == null) {
                return "SchemeFilterColumnAp";
            }
            return listFieldTypeEnum.getSchemeFilterColumnAp();
        }
        return "";
    }

    /**
     * Same rule as getNodeKey: the lowercased node type followed by the field number.
     */
    private static String getFilterKey(String apType, String queryKey) {
        return apType.toLowerCase(Locale.ROOT) + queryKey;
    }

    /**
     * Keeps only fields whose list settings are not empty by ObjectUtils.isEmpty; null or empty
     * input adds nothing.
     */
    private void initFieldListParamList(List<FieldParam> fieldParamList) {
        if (CollectionUtils.isEmpty(fieldParamList)) {
            return;
        }
        List<FieldParam> needFieldListParamList = fieldParamList.stream()
                .filter(it -> !ObjectUtils.isEmpty(it.getFieldListParam()))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(needFieldListParamList)) {
            this.needFieldParamList.addAll(needFieldListParamList);
        }
    }


}
