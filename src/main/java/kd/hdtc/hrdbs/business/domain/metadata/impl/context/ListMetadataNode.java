/*
 * Manages the list column items of the list metadata. The constructor indexes the existing columns
 * by Key so they can be renamed. add turns a single node into a new ListColumnAp column, taking
 * the name from the node's form metadata and the field from its number. Each instance numbers its
 * new columns from an internal counter.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.id.ID;
import kd.bos.list.SeqColumnType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * @className： ListMetadataNode
 * @desc： 列表元数据节点
 */
public class ListMetadataNode extends MetadataNode {

    private static final Log LOG = LogFactory.getLog(ListMetadataNode.class);

    /**
     * 列表序号
     */
    private Integer nodeIndex = 20;

    /**
     * 列表跟元素
     */
    private Map<String, Object> listRootNodeMap;

    /**
     * 列表key-node映射
     */
    private Map<String, Map<String, Object>> keyNodeMap;

    public ListMetadataNode(Map<String, Object> listRootNodeMap, List<Map<String, Object>> nodeList) {
        super(nodeList);
        this.listRootNodeMap = listRootNodeMap;
        // Built once from the starting columns, so columns added later cannot be renamed with
        // modifyName.
        this.keyNodeMap = nodeList.stream()
            .collect(Collectors.toMap(it -> (String)it.get("Key"), Function.identity(), (oldValue, newValue) -> oldValue));
    }

    @Override
    public void add(MetadataSingleNode singleNode) {
        nodeList.add(generateListNode(singleNode));
    }

    @Override
    protected String getNodeKey() {
        // Columns are matched by the field number that generateListNode stores under this key.
        return "ListFieldId";
    }

    private Map<String, Object> generateListNode(MetadataSingleNode singleNode) {
        Map<String, Object> listNodeMap = Maps.newLinkedHashMap();
        listNodeMap.put("ParentId", "gridview");
        listNodeMap.put("_Type_", "ListColumnAp");
        listNodeMap.put("Name", getNodeName(singleNode));
        listNodeMap.put("Order", "NotOrder");
        listNodeMap.put("SeqColumnType", SeqColumnType.NotSeq.name());
        // The counter is increased before use, past the keys of existing columns, and the same
        // value forms the Key below.
        do {
            nodeIndex = nodeIndex + 1;
        } while (keyNodeMap.containsKey("listcolumnap" + nodeIndex));
        listNodeMap.put("Index", nodeIndex);
        listNodeMap.put("ListFieldId", singleNode.getNumber());
        listNodeMap.put("ColumnOrderAndFilter", Boolean.TRUE);
        listNodeMap.put("Id", ID.genStringId());
        listNodeMap.put("Key", "listcolumnap" + nodeIndex);
        return listNodeMap;
    }

    /**
     * 修改属性名称
     * 
     * @param nodeNameKey 节点key
     * @param newNodeName 新的名称
     */
    public void modifyName(String nodeNameKey, String newNodeName) {
        Map<String, Object> nodePropMap = keyNodeMap.get(nodeNameKey);
        // An unknown key only logs a warning, and no column is changed.
        if (CollectionUtils.isEmpty(nodePropMap)) {
            LOG.warn("not find node info, please check. nodeName = {}", nodeNameKey);
            return;
        }
        nodePropMap.put("Name", newNodeName);
    }

    /**
     * 修改列表名称
     * 
     * @param rootName rootName
     */
    public void modifyRootName(String rootName) {
        listRootNodeMap.put("Name", rootName);
    }

    private String getNodeName(MetadataSingleNode singleNode) {
        // The single node must carry form metadata, or this lookup throws NullPointerException.
        return (String)singleNode.getFormMetadataMap().get("Name");
    }

    public Map<String, Map<String, Object>> getKeyNodeMap() {
        return keyNodeMap;
    }

}
