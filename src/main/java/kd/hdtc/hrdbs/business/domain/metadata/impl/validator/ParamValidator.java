/*
 * Checks a metadata generation request and collects the problems it finds. validateParam stops
 * early only when the request or its base parameters are null. Otherwise it checks the number
 * format, the name and model type of normal metadata, and the parent id. It then walks fields and
 * entries with one shared pair of sets, so field, entry key and entry field numbers must be unique
 * across the whole request.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.validator;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 元数据生成参数校验：problems are collected as messages in the result, which is then marked
 * failed; nothing is thrown.
 */
public class ParamValidator {

    /**
     * The number must start with a lowercase letter followed by lowercase letters, digits or
     * underscores, e.g. hr_test1 passes while Test and 1abc fail.
     */
    private static final Pattern METADATA_NUMBER_PATTERN = Pattern.compile("^[a-z][a-z0-9_]*$");

    /**
     * Types that build on existing metadata and so need its id; so does the middle table (no type).
     */
    private static final Set<MetadataGenTypeEnum> PARENT_REQUIRED_TYPES = EnumSet.of(
            MetadataGenTypeEnum.EXTEND_METADATA, MetadataGenTypeEnum.EXTEND_ENTRY_METADATA,
            MetadataGenTypeEnum.MOBILE_LAYOUT_METADATA, MetadataGenTypeEnum.EXTEND_MOBILE_LAYOUT_METADATA,
            MetadataGenTypeEnum.PC_LAYOUT_METADATA);

    private final MetadataGenParam metadataGenParam;
    private final MetadataGenResult metadataGenResult;

    public ParamValidator(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        this.metadataGenParam = metadataGenParam;
        this.metadataGenResult = metadataGenResult;
    }

    public void validate() {
        List<String> msgList = new ArrayList<>();
        validateParam(msgList);
        // Success is only ever set to false here, never true, so a result that already failed
        // stays failed, and a clean request leaves it untouched.
        if (!msgList.isEmpty()) {
            metadataGenResult.getMsgList().addAll(msgList);
            metadataGenResult.setSuccess(false);
        }
    }

    private void validateParam(List<String> msgList) {
        // A null request or null base params leave nothing else to check, so each ends validation
        // with a single message.
        if (metadataGenParam == null) {
            msgList.add("metadataGenParam is null");
            return;
        }
        BaseParam baseParam = metadataGenParam.getBaseParam();
        if (baseParam == null) {
            msgList.add("baseParam is null");
            return;
        }
        String metadataNumber = baseParam.getMetadataNumber();
        if (StringUtils.isEmpty(metadataNumber)) {
            msgList.add("metadataNumber is empty");
        } else if (!METADATA_NUMBER_PATTERN.matcher(metadataNumber).matches()) {
            msgList.add("metadataNumber is invalid, it must match ^[a-z][a-z0-9_]*$: " + metadataNumber);
        }
        // Name and model type are required only for normal metadata.
        if (MetadataGenTypeEnum.NORMAL_METADATA == baseParam.getType()) {
            if (StringUtils.isEmpty(baseParam.getMetadataName())) {
                msgList.add("metadataName is empty");
            }
            if (StringUtils.isEmpty(baseParam.getModelType())) {
                msgList.add("modelType is empty");
            }
        }
        // E.g. EXTEND_METADATA with an empty parentId gives "parentId is empty", while
        // NORMAL_METADATA with an empty parentId passes this check.
        if ((baseParam.getType() == null || PARENT_REQUIRED_TYPES.contains(baseParam.getType()))
                && StringUtils.isEmpty(baseParam.getParentId())) {
            msgList.add("parentId is empty");
        }

        // 字段编码在整个请求内（字段、分录、分录字段）唯一
        Set<String> numberSet = new HashSet<>();
        Set<String> duplicateSet = new HashSet<>();
        // Top-level fields are checked first, so in a clash with an entry field the entry field's
        // number is the one reported.
        validateFields(metadataGenParam.getFieldParamList(), "field", numberSet, duplicateSet, msgList);
        for (EntryParam entryParam : metadataGenParam.getEntryParamList()) {
            String entryKey = entryParam.getEntryKey();
            if (StringUtils.isEmpty(entryKey)) {
                msgList.add("entry key is empty");
            } else {
                // Entry keys share the set with field numbers, so an entry key equal to a field
                // number is reported as a duplicate field number.
                checkDuplicate(entryKey, numberSet, duplicateSet, msgList);
            }
            validateFields(entryParam.getFieldParamList(), "entry field", numberSet, duplicateSet, msgList);
        }
    }

    private void validateFields(List<FieldParam> fieldParamList, String kind, Set<String> numberSet,
                                Set<String> duplicateSet, List<String> msgList) {
        for (FieldParam fieldParam : fieldParamList) {
            String number = fieldParam.getNumber();
            // An empty number is reported but never added to the uniqueness sets.
            if (StringUtils.isEmpty(number)) {
                msgList.add(kind + " number is empty");
            } else {
                checkDuplicate(number, numberSet, duplicateSet, msgList);
            }
            // The type is checked even when the number is empty, so one field can produce two
            // messages.
            if (StringUtils.isEmpty(fieldParam.getType())) {
                msgList.add(kind + " type is empty: " + number);
            }
        }
    }

    /**
     * Each repeated number is reported once.
     */
    private void checkDuplicate(String number, Set<String> numberSet, Set<String> duplicateSet, List<String> msgList) {
        // The first occurrence enters numberSet. The second fails that add, enters duplicateSet
        // and adds the one message. A third fails both adds and adds nothing, e.g. a, a, a gives
        // one message.
        if (!numberSet.add(number) && duplicateSet.add(number)) {
            msgList.add("duplicate field number: " + number);
        }
    }
}
