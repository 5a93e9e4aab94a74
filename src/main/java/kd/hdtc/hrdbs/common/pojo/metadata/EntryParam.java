/*
 * Mutable bean for one entry: key and name, preferred node id, the container it goes in, table
 * name and split-table flag, an ignore flag, rules for the entry node, and the entry's own
 * FieldParam list. Lists and maps start empty and booleans false.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分录参数
 */
public class EntryParam {

    private String entryKey;
    private String entryName;
    private String preferredId;
    private String containerNumber;
    private String tableName;
    private boolean useSplitTable;
    /**
     * 分录不满足生成条件时置为true
     */
    private boolean ignore;
    private Map<String, Object> fieldRuleMap = new HashMap<>();
    /**
     * Fields belonging to this entry, kept apart from MetadataGenParam.fieldParamList; starts as
     * an empty ArrayList.
     */
    private List<FieldParam> fieldParamList = new ArrayList<>();

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getPreferredId() {
        return preferredId;
    }

    public void setPreferredId(String preferredId) {
        this.preferredId = preferredId;
    }

    public String getContainerNumber() {
        return containerNumber;
    }

    public void setContainerNumber(String containerNumber) {
        this.containerNumber = containerNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isUseSplitTable() {
        return useSplitTable;
    }

    public void setUseSplitTable(boolean useSplitTable) {
        this.useSplitTable = useSplitTable;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        // Marking an entry ignored leaves its fieldParamList untouched; any skipping is up to the
        // code that reads the flag.
        this.ignore = ignore;
    }

    public Map<String, Object> getFieldRuleMap() {
        return fieldRuleMap;
    }

    public void setFieldRuleMap(Map<String, Object> fieldRuleMap) {
        this.fieldRuleMap = fieldRuleMap;
    }

    /**
     * Returns the live list, so callers add fields through it.
     */
    public List<FieldParam> getFieldParamList() {
        return fieldParamList;
    }

    public void setFieldParamList(List<FieldParam> fieldParamList) {
        this.fieldParamList = fieldParamList;
    }
}
