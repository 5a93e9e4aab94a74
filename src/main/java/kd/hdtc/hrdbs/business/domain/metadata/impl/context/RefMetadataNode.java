/*
 * Pairs a request field parameter with the id reserved for it and the single node behind it.
 * BaseTemplateMetadataNodeLoader builds one with a null id around a template sample.
 * CurrentMetadataNodeLoader stores either an existing node with its id, or a new id with no node.
 * Only the node can be replaced later.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * 参数对应的节点：参数、为它预留的id，以及它的单个节点
 */
public class RefMetadataNode {

    private final FieldParam fieldParam;
    private final String newId;
    private MetadataSingleNode metadataSingleNode;

    public RefMetadataNode(FieldParam fieldParam, String newId, MetadataSingleNode metadataSingleNode) {
        this.fieldParam = fieldParam;
        this.newId = newId;
        this.metadataSingleNode = metadataSingleNode;
    }

    public FieldParam getFieldParam() {
        return fieldParam;
    }

    public String getNewId() {
        return newId;
    }

    public MetadataSingleNode getMetadataSingleNode() {
        return metadataSingleNode;
    }

    public void setMetadataSingleNode(MetadataSingleNode metadataSingleNode) {
        this.metadataSingleNode = metadataSingleNode;
    }
}
