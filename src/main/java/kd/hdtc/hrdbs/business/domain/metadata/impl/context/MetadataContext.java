/*
 * Holds the state of one metadata generation on the current thread: the request and result, the
 * designer metadata map being built, views over that map, and node maps keyed by parameter
 * objects. create binds a new context and must come before get. remove should follow, so a reused
 * thread does not carry the context into its next call. The parser, the form, entity, tree and
 * list views, and the root node are built lazily from originMetadataNodeMap on first use.
 * setOriginMetadataNodeMap drops all of them, so the next getter rebuilds them over the new map.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

/**
 * 元数据生成上下文：每次生成调用在当前线程上一个，由 create 创建、remove 移除。
 * 解析器和各节点视图都建在当前的原始元数据上，换原始元数据时重建。
 * 参数节点映射以参数对象本身为键。
 */
public class MetadataContext {

    /**
     * One context per thread; create replaces any context already bound on that thread.
     */
    private static final ThreadLocal<MetadataContext> CONTEXT = new ThreadLocal<>();

    private final MetadataGenParam metadataGenParam;
    private final MetadataGenResult metadataGenResult;

    /**
     * 正在生成的设计器元数据，最终保存的就是它
     */
    private Map<String, Object> originMetadataNodeMap;

    private DesignMetadataParser designMetadataParser;
    private FormMetadataNode formMetadataNode;
    private EntityMetadataNode entityMetadataNode;
    private EntityTreeMetadataNode entityTreeMetadataNode;
    private ListMetadataNode listMetadataNode;
    private MetadataSingleNode rootNode;

    /**
     * Only stored here; null until setIsvId is called.
     */
    private String isvId;

    /**
     * 多选基础资料字段key与附表表名
     */
    private final Map<String, String> keyTableNameMap = new HashMap<>();

    /**
     * 字段、分录、分录字段的当前节点（新建或已存在的节点）
     */
    private final Map<Object, RefMetadataNode> currentNodeMap = new HashMap<>();
    /**
     * These maps, like currentNodeMap, are keyed by the parameter objects. A key object that does
     * not override equals and hashCode is matched only by identity, so a lookup must use the same
     * instance that was put.
     */
    private final Map<Object, RefMetadataNode> currentEntryNodeMap = new HashMap<>();
    private final Map<Object, RefMetadataNode> currentEntryEntityNodeMap = new HashMap<>();

    /**
     * 字段、分录、分录字段的样例节点（克隆来源）
     */
    private final Map<Object, RefMetadataNode> entityObjNodeMap = new HashMap<>();
    private final Map<Object, RefMetadataNode> entryObjNodeMap = new HashMap<>();
    private final Map<Object, RefMetadataNode> entryEntityObjNodeMap = new HashMap<>();

    private MetadataContext(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        this.metadataGenParam = metadataGenParam;
        this.metadataGenResult = metadataGenResult;
    }

    public static MetadataContext create(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        MetadataContext metadataContext = new MetadataContext(metadataGenParam, metadataGenResult);
        CONTEXT.set(metadataContext);
        return metadataContext;
    }

    public static MetadataContext get() {
        return CONTEXT.get();
    }

    public static void remove() {
        CONTEXT.remove();
    }

    public MetadataGenParam getMetadataGenParam() {
        return metadataGenParam;
    }

    public MetadataGenResult getMetadataGenResult() {
        return metadataGenResult;
    }

    public Map<String, Object> getOriginMetadataNodeMap() {
        return originMetadataNodeMap;
    }

    public void setOriginMetadataNodeMap(Map<String, Object> originMetadataNodeMap) {
        // Only the lazily built parser, node views and root node are reset. The key-table and node
        // maps are kept across a change of map.
        this.originMetadataNodeMap = originMetadataNodeMap;
        this.designMetadataParser = null;
        this.formMetadataNode = null;
        this.entityMetadataNode = null;
        this.entityTreeMetadataNode = null;
        this.listMetadataNode = null;
        this.rootNode = null;
    }

    public DesignMetadataParser getDesignMetadataParser() {
        // Built over whatever map is current on first use. Its key-id map is initialised once,
        // right after construction, before any view reads from it.
        if (designMetadataParser == null) {
            designMetadataParser = new DesignMetadataParser(originMetadataNodeMap);
            designMetadataParser.initKeyIdMap();
        }
        return designMetadataParser;
    }

    public FormMetadataNode getFormMetadataNode() {
        if (formMetadataNode == null) {
            // Each view wraps the list the parser returns, so add on the view appends to that
            // list.
            formMetadataNode = new FormMetadataNode(getDesignMetadataParser().getFormMetadata());
        }
        return formMetadataNode;
    }

    public EntityMetadataNode getEntityMetadataNode() {
        if (entityMetadataNode == null) {
            entityMetadataNode = new EntityMetadataNode(getDesignMetadataParser().getEntityMetadata());
        }
        return entityMetadataNode;
    }

    public EntityTreeMetadataNode getEntityTreeMetadataNode() {
        if (entityTreeMetadataNode == null) {
            entityTreeMetadataNode = new EntityTreeMetadataNode(getDesignMetadataParser().getEntityTreeMetadata());
        }
        return entityTreeMetadataNode;
    }

    public ListMetadataNode getListMetadataNode() {
        if (listMetadataNode == null) {
            DesignMetadataParser parser = getDesignMetadataParser();
            // The list view is the only one that needs two parser results: the list root node and
            // the list metadata.
            listMetadataNode = new ListMetadataNode(parser.getListRootNode(), parser.getListMetadata());
        }
        return listMetadataNode;
    }

    /**
     * 根节点：表单、实体、实体树的第一个元素
     */
    public MetadataSingleNode getRootNode() {
        // Built once per map. Its id and number come from the top-level "id" and "number" keys,
        // and each of its three maps is the first element of that part of the metadata.
        if (rootNode == null) {
            DesignMetadataParser parser = getDesignMetadataParser();
            rootNode = new MetadataSingleNode();
            rootNode.setId((String) originMetadataNodeMap.get("id"));
            rootNode.setNumber((String) originMetadataNodeMap.get("number"));
            rootNode.setFormMetadataMap(first(parser.getFormMetadata()));
            rootNode.setEntityMetadataMap(first(parser.getEntityMetadata()));
            rootNode.setEntityTreeMetadataMap(first(parser.getEntityTreeMetadata()));
        }
        return rootNode;
    }

    private static Map<String, Object> first(List<Map<String, Object>> items) {
        // An empty part gives null rather than an IndexOutOfBoundsException, so a root node can
        // lack one of its maps.
        return items.isEmpty() ? null : items.get(0);
    }

    public String getIsvId() {
        return isvId;
    }

    public void setIsvId(String isvId) {
        this.isvId = isvId;
    }

    public Map<String, String> getKeyTableNameMap() {
        return keyTableNameMap;
    }

    public Map<Object, RefMetadataNode> getCurrentNodeMap() {
        return currentNodeMap;
    }

    public Map<Object, RefMetadataNode> getCurrentEntryNodeMap() {
        return currentEntryNodeMap;
    }

    public Map<Object, RefMetadataNode> getCurrentEntryEntityNodeMap() {
        return currentEntryEntityNodeMap;
    }

    public Map<Object, RefMetadataNode> getEntityObjNodeMap() {
        return entityObjNodeMap;
    }

    public Map<Object, RefMetadataNode> getEntryObjNodeMap() {
        return entryObjNodeMap;
    }

    public Map<Object, RefMetadataNode> getEntryEntityObjNodeMap() {
        return entryEntityObjNodeMap;
    }
}
