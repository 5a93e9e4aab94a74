/*
 * Reads the base template's design metadata and wraps it in a parser, then for every requested
 * field, every entry and every entry field looks up a sample node. Field samples are looked up by
 * field type and entry samples by EntryEntity. Results go into the context's entity, entry and
 * entry-entity sample maps, keyed by the request parameter objects. A missing sample raises a
 * business exception only where a new node must be copied from it.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * 加载基础模板：字段和分录字段取模板中以其类型为key的样例节点，分录取 EntryEntity 样例
 */
public class BaseTemplateMetadataNodeLoader extends MetadataHandle {

    /**
     * 基础模板（本模块的元数据 metadata/hrdbs_basetemplate.json）
     */
    public static final String BASE_TEMPLATE_NUMBER = "hrdbs_basetemplate";

    /**
     * The template is fetched again on every call; nothing is cached between runs.
     */
    public void load() {
        MetadataContext metadataContext = getMetadataContext();
        MetadataGenParam metadataGenParam = metadataContext.getMetadataGenParam();
        DesignMetadataParser parser = new DesignMetadataParser(
                ServiceFactory.getService(IMetadataEntityService.class).getDesignMetadata(BASE_TEMPLATE_NUMBER));
        for (FieldParam fieldParam : metadataGenParam.getFieldParamList()) {
            // Keys are the parameter objects themselves, so two parameters with the same number
            // still get separate entries.
            metadataContext.getEntityObjNodeMap().put(fieldParam, sample(parser, fieldParam, fieldParam.getType()));
        }
        for (EntryParam entryParam : metadataGenParam.getEntryParamList()) {
            // Entries pass a null field parameter, which makes an EntryEntity sample mandatory.
            metadataContext.getEntryObjNodeMap().put(entryParam, sample(parser, null, MetaNodeConstants.ENTRY_ENTITY));
            for (FieldParam fieldParam : entryParam.getFieldParamList()) {
                metadataContext.getEntryEntityObjNodeMap().put(fieldParam, sample(parser, fieldParam, fieldParam.getType()));
            }
        }
    }

    /**
     * 要新增的节点（向量字段克隆自己的当前节点）必须有样例
     */
    private static RefMetadataNode sample(DesignMetadataParser parser, FieldParam fieldParam, String type) {
        MetadataSingleNode singleNode = parser.getSingleNode(type);
        // && binds tighter than ||: needed is true for entries, or for fields that are added and
        // not vectors. A vector field being added with no sample gets a holder whose node has a
        // null id, and no exception.
        boolean needed = fieldParam == null || fieldParam.isAdd() && !fieldParam.getVector();
        // A missing sample is detected by a null id on the returned node, not by a null node.
        if (singleNode.getId() == null && needed) {
            throw new HRDBSBizException("no template node for type: " + type);
        }
        // The new id is left null here; CurrentMetadataNodeLoader reserves ids for the same
        // parameters.
        return new RefMetadataNode(fieldParam, null, singleNode);
    }

    @Override
    public void handle() {
        load();
    }
}
