package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.id.ID;
import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * 元数据生成参数预处理
 */
public class MetadataGenParamUtils {

    private MetadataGenParamUtils() {
    }

    /**
     * A base-data property field names its base-data field by number under RefBaseFieldId, but
     * designer nodes refer to each other by id. The referred field gets a preferred id (a new one
     * when it has none) and the number in the rule map is replaced by that id. Top-level property
     * fields look among the top-level fields; entry property fields look in their own entry first,
     * then among the top-level fields. A number that names no field is left as it is.
     */
    public static void handleBaseDataPropParam(MetadataGenParam metadataGenParam) {
        // 参数缺失由参数校验报告
        if (metadataGenParam == null || metadataGenParam.getBaseParam() == null) {
            return;
        }
        List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();
        replaceRefBaseFieldNumber(fieldParamList, fieldParamList);
        for (EntryParam entryParam : metadataGenParam.getEntryParamList()) {
            List<FieldParam> candidateList = new ArrayList<>(entryParam.getFieldParamList());
            candidateList.addAll(fieldParamList);
            replaceRefBaseFieldNumber(entryParam.getFieldParamList(), candidateList);
        }
    }

    private static void replaceRefBaseFieldNumber(List<FieldParam> fieldParamList, List<FieldParam> candidateList) {
        for (FieldParam fieldParam : fieldParamList) {
            if (!isBaseDataPropField(fieldParam.getType())) {
                continue;
            }
            Map<String, Object> fieldRuleMap = fieldParam.getFieldRuleMap();
            Object refNumber = fieldRuleMap.get(MetaNodeConstants.REF_BASE_FIELD_ID);
            FieldParam refFieldParam = findByNumber(candidateList, refNumber);
            if (refFieldParam == null) {
                continue;
            }
            if (StringUtils.isEmpty(refFieldParam.getPreferredId())) {
                refFieldParam.setPreferredId(ID.genStringId());
            }
            fieldRuleMap.put(MetaNodeConstants.REF_BASE_FIELD_ID, refFieldParam.getPreferredId());
        }
    }

    /**
     * The entry variant carries the suffix "entry".
     */
    private static boolean isBaseDataPropField(String type) {
        return MetaNodeConstants.BASE_DATA_PROP_FIELD.equalsIgnoreCase(type)
                || (MetaNodeConstants.BASE_DATA_PROP_FIELD + MetaNodeConstants.ENTRY).equalsIgnoreCase(type);
    }

    private static FieldParam findByNumber(List<FieldParam> candidateList, Object number) {
        if (number == null) {
            return null;
        }
        for (FieldParam candidate : candidateList) {
            if (number.equals(candidate.getNumber())) {
                return candidate;
            }
        }
        return null;
    }
}
