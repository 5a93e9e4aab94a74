/*
 * Holds the settings of one form operation to be generated: its id, key, name, type, operation
 * type and the entry it acts on, plus plugin descriptors and a free-form parameter map. Each
 * member is a plain getter or setter with no validation. The plugin list and parameter map start
 * empty rather than null, so callers can add to them directly.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作参数
 */
public class OperationParam {

    private String id;
    private String key;
    private String name;
    private String type;
    private String operationType;
    private String entryKey;
    /**
     * Each plugin is described by an untyped map, and nothing here checks which keys those maps
     * hold.
     */
    private List<Map<String, Object>> pluginList = new ArrayList<>();
    /**
     * 移动端操作按钮的自定义属性
     */
    private Map<String, Object> parameter = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public List<Map<String, Object>> getPluginList() {
        return pluginList;
    }

    public void setPluginList(List<Map<String, Object>> pluginList) {
        this.pluginList = pluginList;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
