/*
 * Looks up every requested field by number, every entry by entry key and every entry field by
 * number in the metadata held by the context's parser. It stores one RefMetadataNode per parameter
 * in the current field, entry and entry-field maps, in the same walk order as the template loader.
 * It then collects table names of existing entity elements into keyTableNameMap.
 * RefMetadataNodeLoader also calls load directly after filling its own samples.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import kd.bos.id.ID;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.RefMetadataNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 初始当前节点：字段、分录、分录字段已在当前元数据中时为已有节点及其id，否则为新id、无节点。
 * 已有元素的表名（多选基础资料附表）记入 keyTableNameMap，新附表按它续号
 */
public class CurrentMetadataNodeLoader extends MetadataHandle {

    public void load() {
        MetadataContext metadataContext = getMetadataContext();
        DesignMetadataParser parser = metadataContext.getDesignMetadataParser();
        for (FieldParam fieldParam : metadataContext.getMetadataGenParam().getFieldParamList()) {
            metadataContext.getCurrentNodeMap().put(fieldParam, current(parser, fieldParam, fieldParam.getNumber()));
        }
        for (EntryParam entryParam : metadataContext.getMetadataGenParam().getEntryParamList()) {
            metadataContext.getCurrentEntryNodeMap().put(entryParam, current(parser, null, entryParam.getEntryKey()));
            for (FieldParam fieldParam : entryParam.getFieldParamList()) {
                metadataContext.getCurrentEntryEntityNodeMap().put(fieldParam, current(parser, fieldParam, fieldParam.getNumber()));
            }
        }
        // skip(1) leaves out the first entity element, the root with the main table. Example: an
        // existing field "f_tags" with table "t_hr_demo_m2" is recorded, so that field keeps it
        // and a new multi-select table continues at m3.
        parser.getEntityMetadata().stream().skip(1)
                .filter(item -> StringUtils.isNotEmpty((String) item.get(MetaNodeConstants.NODE_TABLENAME)))
                .forEach(item -> metadataContext.getKeyTableNameMap().put((String) item.get(MetaNodeConstants.KEY),
                        (String) item.get(MetaNodeConstants.NODE_TABLENAME)));
    }

    private static RefMetadataNode current(DesignMetadataParser parser, FieldParam fieldParam, String number) {
        MetadataSingleNode singleNode = parser.getSingleNode(number);
        // An existing element keeps its id so that the update targets it; a missing one gets a
        // fresh id and no node, for a later step to fill.
        return singleNode.getId() == null ? new RefMetadataNode(fieldParam, ID.genStringId(), null)
                : new RefMetadataNode(fieldParam, singleNode.getId(), singleNode);
    }

    @Override
    public void handle() {
        load();
    }
}
