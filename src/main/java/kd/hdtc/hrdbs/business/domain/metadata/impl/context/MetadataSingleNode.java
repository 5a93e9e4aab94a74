/*
 * Holds one element in four parts (form, entry form, entity and entity tree maps) with its id,
 * number, parent number and entry flag, and rewrites those maps in place before the element joins
 * the current metadata. isMatch, modifyBaseInfo and addMulBaseDataTableName read the thread's
 * MetadataContext: the current form and entity nodes, the design parser, the root node and the
 * shared key-to-table map. The entry flag decides which form map gets the id, key and parent id.
 * The other writers (addFormPlugin, modifyFieldInfo) use formMetadataMap directly. clone copies
 * the nested maps and lists, so changes made on a copy do not reach the source maps.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 单个节点：一个字段、分录或根在表单、实体、实体树中的元素
 */
public class MetadataSingleNode {

    private String id;
    private String number;
    /**
     * Number of the container or entry that holds this element; it is resolved through the parser
     * for the form parent and through the entity node for the entity parent.
     */
    private String parentNumber;
    /**
     * True selects entryFormMetadataMap instead of formMetadataMap in isMatch and modifyBaseInfo.
     */
    private boolean entry;
    private Map<String, Object> formMetadataMap;
    /**
     * May be the very same map object as formMetadataMap; clone keeps that sharing.
     */
    private Map<String, Object> entryFormMetadataMap;
    private Map<String, Object> entityMetadataMap;
    private Map<String, Object> entityTreeMetadataMap;

    /**
     * 深拷贝各部分元素；表单元素与分录表单元素是同一个时，拷贝后仍是同一个
     */
    @Override
    public MetadataSingleNode clone() {
        // Strings and the flag are shared as is. copyMap returns null for a null map, so a missing
        // part stays missing in the copy.
        MetadataSingleNode node = new MetadataSingleNode();
        node.id = id;
        node.number = number;
        node.parentNumber = parentNumber;
        node.entry = entry;
        node.formMetadataMap = copyMap(formMetadataMap);
        // The test is identity (==), not equals, so two separate but equal maps are still copied
        // into two separate copies.
        node.entryFormMetadataMap = entryFormMetadataMap == formMetadataMap ? node.formMetadataMap
                : copyMap(entryFormMetadataMap);
        node.entityMetadataMap = copyMap(entityMetadataMap);
        node.entityTreeMetadataMap = copyMap(entityTreeMetadataMap);
        return node;
    }

    /**
     * 节点可以加入当前元数据：各部分元素齐全，且当前元数据还没有这个编码的元素
     */
    public boolean isMatch() {
        MetadataContext metadataContext = MetadataContext.get();
        // For an entry node only the entry form map has to exist; the plain form map may be null.
        Map<String, Object> formMap = entry ? entryFormMetadataMap : formMetadataMap;
        // A number already present in either the form node or the entity node of the current
        // metadata rejects the node, so no second element with the same key is added.
        return formMap != null && entityMetadataMap != null && entityTreeMetadataMap != null
                && !metadataContext.getFormMetadataNode().contains(number)
                && !metadataContext.getEntityMetadataNode().contains(number);
    }

    /**
     * 写入id、编码和父节点：表单上是父容器（没有时为根），实体和实体树上是所属实体（父编码是分录时为该分录，否则为主实体）
     */
    public void modifyBaseInfo() {
        MetadataContext metadataContext = MetadataContext.get();
        // Assumes the maps checked by isMatch are non-null; a null map fails on the first put.
        Map<String, Object> formMap = entry ? entryFormMetadataMap : formMetadataMap;
        formMap.put(MetaNodeConstants.ID, id);
        formMap.put(MetaNodeConstants.KEY, number);
        // An empty container id means the number has no form element, so the root entity id is
        // used as the form parent.
        String containerId = metadataContext.getDesignMetadataParser().getIdByNumber(parentNumber);
        String entityParentId = (String) metadataContext.getRootNode().getEntityMetadataMap().get(MetaNodeConstants.ID);
        // 没有容器时挂在根表单上
        formMap.put(MetaNodeConstants.PARENT_ID, StringUtils.isNotEmpty(containerId) ? containerId : entityParentId);
        // Example: parentNumber "entryentity" with TYPE EntryEntity and ID "E1" gives entity and
        // tree PARENT_ID "E1". Any other parent, or an entry node, keeps the root entity id.
        Map<String, Object> parentEntity = metadataContext.getEntityMetadataNode().getNode(parentNumber);
        if (!entry && parentEntity != null && MetaNodeConstants.ENTRY_ENTITY.equals(parentEntity.get(MetaNodeConstants.TYPE))) {
            entityParentId = (String) parentEntity.get(MetaNodeConstants.ID);
        }
        // Both entity maps get the same id, key and parent; a null entity-tree map would fail
        // here.
        for (Map<String, Object> map : Arrays.asList(entityMetadataMap, entityTreeMetadataMap)) {
            map.put(MetaNodeConstants.ID, id);
            map.put(MetaNodeConstants.KEY, number);
            map.put(MetaNodeConstants.PARENT_ID, entityParentId);
        }
    }

    /**
     * 设置实体表名
     */
    public void addTable(String tableName) {
        entityMetadataMap.put(MetaNodeConstants.NODE_TABLENAME, tableName);
    }

    /**
     * 添加表单插件，类名已存在的不重复添加
     */
    @SuppressWarnings("unchecked")
    public void addFormPlugin(List<FormPluginParam> formPluginParamList) {
        if (formPluginParamList == null || formPluginParamList.isEmpty()) {
            return;
        }
        // The plugin list is created on first use and stored in the form map, so later calls
        // append to it.
        List<Map<String, Object>> plugins = (List<Map<String, Object>>) formMetadataMap.computeIfAbsent(
                MetaNodeConstants.FormPlugin.FORM_PLUGIN_PLUGINS, k -> new ArrayList<Map<String, Object>>());
        for (FormPluginParam pluginParam : formPluginParamList) {
            // Both names pass through String.valueOf, so a null class name compares as the text
            // "null". Plugins added earlier in this same loop are already in the list, so a class
            // repeated in the parameter list is added only once.
            boolean exists = plugins.stream().anyMatch(
                    plugin -> String.valueOf(pluginParam.getClassName()).equals(String.valueOf(plugin.get(MetaNodeConstants.CLASS_NAME))));
            if (exists) {
                continue;
            }
            Map<String, Object> plugin = new LinkedHashMap<>();
            plugin.put(MetaNodeConstants.FormPlugin.FORM_PLUGIN_FPK, "");
            plugin.put(MetaNodeConstants.FormPlugin.FORM_PLUGIN_TYPE, MetaNodeConstants.PLUGIN);
            plugin.put(MetaNodeConstants.FormPlugin.FORM_PLUGIN_DESCRIPTION, pluginParam.getDescription());
            plugin.put(MetaNodeConstants.FormPlugin.FORM_PLUGIN_CLASSNAME, pluginParam.getClassName());
            plugin.put(MetaNodeConstants.FormPlugin.FORM_PLUGIN_ENABLED, pluginParam.getEnable());
            plugin.put(MetaNodeConstants.FormPlugin.FORM_PLUGIN_BIZ_APP_ID, "");
            // Row key is the 1-based position: with two plugins already present, the new one gets
            // 3.
            plugin.put(MetaNodeConstants.ROW_KEY, plugins.size() + 1);
            plugins.add(plugin);
        }
    }

    /**
     * 写入字段名称（各部分元素）和字段规则（表单、实体元素）
     */
    public void modifyFieldInfo(FieldParam fieldParam) {
        // Name is written to formMetadataMap even for an entry node; all three maps must be
        // non-null.
        for (Map<String, Object> map : Arrays.asList(formMetadataMap, entityMetadataMap, entityTreeMetadataMap)) {
            map.put(MetaNodeConstants.NAME, fieldParam.getName());
        }
        // Rule entries overwrite keys of the same name; the entity tree map gets no rules.
        formMetadataMap.putAll(fieldParam.getFieldRuleMap());
        entityMetadataMap.putAll(fieldParam.getFieldRuleMap());
    }

    /**
     * 多选基础资料字段的附表表名：keyTableNameMap 中已有（分录字段按分录表名取得）时用它，否则为主表表名前缀
     * （最长 MUL_TABLE_NAME_PREFIX_MAX_LENGTH）+ _m + 同前缀附表的最大序号加一，并记入 keyTableNameMap
     */
    public void addMulBaseDataTableName() {
        MetadataContext metadataContext = MetadataContext.get();
        Map<String, String> keyTableNameMap = metadataContext.getKeyTableNameMap();
        // A number that already has a table, from the current metadata or from an earlier field in
        // this run, keeps that table.
        String tableName = keyTableNameMap.get(number);
        if (StringUtils.isEmpty(tableName)) {
            String mainTableName = String.valueOf(metadataContext.getRootNode().getEntityMetadataMap()
                    .getOrDefault(MetaNodeConstants.NODE_TABLENAME, ""));
            String prefix = mainTableName.length() > MetaNodeConstants.MUL_TABLE_NAME_PREFIX_MAX_LENGTH
                    ? mainTableName.substring(0, MetaNodeConstants.MUL_TABLE_NAME_PREFIX_MAX_LENGTH) : mainTableName;
            // Only names made of the prefix, "_m" and one or two digits count. Example: prefix
            // "t_hr_demo" and existing "t_hr_demo_m1" and "t_hr_demo_m3" give maxIndex 3, so the
            // new table is "t_hr_demo_m4". A three-digit suffix is not counted.
            Pattern pattern = Pattern.compile(prefix + "_m(\\d{1,2})");
            int maxIndex = 0;
            for (String name : keyTableNameMap.values()) {
                Matcher matcher = pattern.matcher(name);
                if (matcher.matches()) {
                    maxIndex = Math.max(maxIndex, Integer.parseInt(matcher.group(1)));
                }
            }
            tableName = prefix + "_m" + (maxIndex + 1);
            // Recorded so that the next multi-select field in the same run continues the
            // numbering.
            keyTableNameMap.put(number, tableName);
        }
        entityMetadataMap.put(MetaNodeConstants.NODE_TABLENAME, tableName);
    }

    /**
     * Recursive copy: maps and lists are rebuilt level by level, and any other value is returned
     * as the same object. A copied list is always an ArrayList, whatever the source list type.
     */
    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    /**
     * A LinkedHashMap keeps the source's iteration order, which keeps the key order of the
     * metadata.
     */
    private static Map<String, Object> copyMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public boolean isEntry() {
        return entry;
    }

    public void setEntry(boolean entry) {
        this.entry = entry;
    }

    public Map<String, Object> getFormMetadataMap() {
        return formMetadataMap;
    }

    public void setFormMetadataMap(Map<String, Object> formMetadataMap) {
        this.formMetadataMap = formMetadataMap;
    }

    public Map<String, Object> getEntryFormMetadataMap() {
        return entryFormMetadataMap;
    }

    public void setEntryFormMetadataMap(Map<String, Object> entryFormMetadataMap) {
        this.entryFormMetadataMap = entryFormMetadataMap;
    }

    public Map<String, Object> getEntityMetadataMap() {
        return entityMetadataMap;
    }

    public void setEntityMetadataMap(Map<String, Object> entityMetadataMap) {
        this.entityMetadataMap = entityMetadataMap;
    }

    public Map<String, Object> getEntityTreeMetadataMap() {
        return entityTreeMetadataMap;
    }

    public void setEntityTreeMetadataMap(Map<String, Object> entityTreeMetadataMap) {
        this.entityTreeMetadataMap = entityTreeMetadataMap;
    }
}
