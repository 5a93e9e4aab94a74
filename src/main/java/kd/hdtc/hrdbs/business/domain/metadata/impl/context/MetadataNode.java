/*
 * Base for views over one part of the designer metadata. It holds that part's element list, leaves
 * add to each subclass, and looks elements up by the value stored under getNodeKey, which is "Key"
 * unless a subclass overrides it. Lookup is depth-first: each element's own "Items" list is
 * searched before the next element. Entry fields nested by EntityTreeMetadataNode are therefore
 * found as well.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.List;
import java.util.Map;

/**
 * 元数据节点集合：设计器元数据某一部分的元素列表（原列表，修改即生效），按 getNodeKey 的属性查找元素
 */
public abstract class MetadataNode {

    protected List<Map<String, Object>> nodeList;

    protected MetadataNode(List<Map<String, Object>> nodeList) {
        this.nodeList = nodeList;
    }

    /**
     * 添加单个节点在这一部分的元素
     */
    public abstract void add(MetadataSingleNode singleNode);

    protected String getNodeKey() {
        return "Key";
    }

    /**
     * 按key查找元素，分录下的元素也查找；找不到时为null
     */
    public Map<String, Object> getNode(String key) {
        return find(nodeList, key);
    }

    public boolean contains(String key) {
        return getNode(key) != null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(List<Map<String, Object>> items, String key) {
        for (Map<String, Object> item : items) {
            // A null key never matches. The first match in depth-first order wins, so a nested
            // element can shadow a later top-level one. Example: in [{Key: a, Items: [{Key: b}]},
            // {Key: b}], getNode("b") returns the nested element.
            if (key != null && key.equals(item.get(getNodeKey()))) {
                return item;
            }
            if (item.get("Items") instanceof List) {
                Map<String, Object> found = find((List<Map<String, Object>>) item.get("Items"), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
