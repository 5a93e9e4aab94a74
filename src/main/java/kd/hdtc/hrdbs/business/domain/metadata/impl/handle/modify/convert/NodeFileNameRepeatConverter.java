/*
 * Makes column names unique across the parser's entity items in one pass, rewriting each item's
 * field name in place in item order.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 列名去重：按实体元素的顺序，列名（不分大小写）已被前面的字段用过的字段改为列名加最小的未用序号，
 * 最长 FIELD_NAME_MAX_LENGTH；已有字段在前，所以改的是新加入的
 */
public class NodeFileNameRepeatConverter extends MetadataHandle {

    @Override
    public void handle() {
        Set<String> usedNames = new HashSet<>();
        for (Map<String, Object> item : getMetadataContext().getDesignMetadataParser().getEntityMetadata()) {
            String fieldName = (String) item.get(MetaNodeConstants.NODE_FIELDNAME);
            if (StringUtils.isEmpty(fieldName)) {
                continue;
            }
            String newName = fieldName;
            // add fails while the lower-cased candidate is taken, so suffixes 1, 2, ... are tried.
            // E.g. fcode, FCODE, fcode become fcode, FCODE1, fcode2.
            for (int i = 1; !usedNames.add(newName.toLowerCase()); i++) {
                String suffix = String.valueOf(i);
                // The suffix is always appended to the original name, not to the last candidate,
                // and the name is trimmed so the result stays within the maximum length.
                newName = fieldName.substring(0, Math.min(fieldName.length(), MetaNodeConstants.FIELD_NAME_MAX_LENGTH - suffix.length())) + suffix;
            }
            item.put(MetaNodeConstants.NODE_FIELDNAME, newName);
        }
    }
}
