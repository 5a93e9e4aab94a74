/*
 * Maps each supported field type name to the four list node kinds it gets: list column, fast
 * filter, common filter and scheme filter, in that constructor order. Callers resolve a raw type
 * string with getFieldType and then read the getters. For a missing node the getters return ""
 * rather than null.
 */
package kd.hdtc.hrdbs.common.enums;

import java.util.Locale;

import kd.hdtc.hrdbs.business.domain.metadata.impl.MetaNodeConstants;

/**
 * 字段类型与列表节点类型的对应关系：列表列、快速过滤、常用过滤、方案过滤。
 * An empty node type means the field type gets no node of that kind.
 */
public enum ListFieldTypeEnum {

    /**
     * Only this constant and BASEDATA_FIELD carry a fast filter node; every other constant passes
     * "" in that slot.
     */
    TEXT_FIELD("TextField", MetaNodeConstants.LIST_COLUMN_AP, MetaNodeConstants.FILTER_COLUMN_AP, "",
            MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    // 大文本不进列表，也不参与过滤
    LARGE_TEXT_FIELD("LargeTextField", "", "", "", ""),
    /**
     * Combo and multi-combo share the scheme combo filter node but keep separate list column
     * nodes.
     */
    COMBO_FIELD("ComboField", MetaNodeConstants.COMBO_LIST_COLUMN_AP, "", MetaNodeConstants.COMMON_FILTER_COLUMN_AP,
            MetaNodeConstants.SCHEME_COMBO_FILTER_COLUMN_AP),
    MUL_COMBO_FIELD("MulComboField", MetaNodeConstants.MULCOMBO_LIST_COLUMN_AP, "",
            MetaNodeConstants.COMMON_FILTER_COLUMN_AP, MetaNodeConstants.SCHEME_COMBO_FILTER_COLUMN_AP),
    CHECK_BOX_FIELD("CheckBoxField", MetaNodeConstants.CHECKBOX_LIST_COLUMN_AP, "",
            MetaNodeConstants.COMMON_FILTER_COLUMN_AP, MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    /**
     * Date and date-time pass identical node values, so callers of the getters cannot tell them
     * apart.
     */
    DATE_FIELD("DateField", MetaNodeConstants.DATE_LIST_COLUMN_AP, "", MetaNodeConstants.COMMON_DATE_FILTER_COLUMN_AP,
            MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    DATE_TIME_FIELD("DateTimeField", MetaNodeConstants.DATE_LIST_COLUMN_AP, "",
            MetaNodeConstants.COMMON_DATE_FILTER_COLUMN_AP, MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    TIME_FIELD("TimeField", MetaNodeConstants.TIME_LIST_COLUMN_AP, "", "", MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    /**
     * Decimal, amount and integer map to identical nodes, and none of them has a fast or common
     * filter.
     */
    DECIMAL_FIELD("DecimalField", MetaNodeConstants.DECIMAL_LIST_COLUMN_AP, "", "",
            MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    AMOUNT_FIELD("AmountField", MetaNodeConstants.DECIMAL_LIST_COLUMN_AP, "", "",
            MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    INTEGER_FIELD("IntegerField", MetaNodeConstants.DECIMAL_LIST_COLUMN_AP, "", "",
            MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    BASEDATA_FIELD("BasedataField", MetaNodeConstants.LIST_COLUMN_AP, MetaNodeConstants.FILTER_COLUMN_AP,
            MetaNodeConstants.COMMON_BASE_DATA_FILTER_COLUMN_AP, MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    MUL_BASEDATA_FIELD("MulBasedataField", MetaNodeConstants.LIST_COLUMN_AP, "",
            MetaNodeConstants.COMMON_BASE_DATA_FILTER_COLUMN_AP, MetaNodeConstants.SCHEME_FILTER_COLUMN_AP),
    // 图片只有列表列，附件没有列表节点
    PICTURE_FIELD("PictureField", MetaNodeConstants.PICTURE_LIST_COLUMN_AP, "", "", ""),
    ATTACHMENT_FIELD("AttachmentField", "", "", "", "");

    /**
     * Compared case-insensitively; its length, 5, is what getFieldType strips from the end.
     */
    private static final String ENTRY_SUFFIX = "entry";

    private final String fieldType;
    private final String listColumnAp;
    private final String fastFilterColumnAp;
    private final String normalFilterColumnAp;
    private final String schemeFilterColumnAp;

    /**
     * Argument order must match the getters: list column, fast filter, normal (common) filter,
     * scheme filter.
     */
    ListFieldTypeEnum(String fieldType, String listColumnAp, String fastFilterColumnAp, String normalFilterColumnAp,
                      String schemeFilterColumnAp) {
        this.fieldType = fieldType;
        this.listColumnAp = listColumnAp;
        this.fastFilterColumnAp = fastFilterColumnAp;
        this.normalFilterColumnAp = normalFilterColumnAp;
        this.schemeFilterColumnAp = schemeFilterColumnAp;
    }

    /**
     * Entry variants ("TextFieldentry", "BigintFieldEntry") get the nodes of their base type; an
     * unknown type gives null.
     */
    public static ListFieldTypeEnum getFieldType(String type) {
        if (type == null) {
            return null;
        }
        // Worked example: "DateTimeFieldEntry" lowercases to end with "entry", loses its last 5
        // characters to give "DateTimeField", and resolves to DATE_TIME_FIELD; "TextField" passes
        // through unchanged.
        String baseType = type.toLowerCase(Locale.ROOT).endsWith(ENTRY_SUFFIX)
                ? type.substring(0, type.length() - ENTRY_SUFFIX.length()) : type;
        // The match on the base type is case-sensitive, so "textfield" finds nothing; the
        // fieldType values are distinct, so at most one constant matches.
        for (ListFieldTypeEnum value : values()) {
            if (value.fieldType.equals(baseType)) {
                return value;
            }
        }
        return null;
    }

    public String getListColumnAp() {
        return listColumnAp;
    }

    public String getFastFilterColumnAp() {
        return fastFilterColumnAp;
    }

    public String getNormalFilterColumnAp() {
        return normalFilterColumnAp;
    }

    public String getSchemeFilterColumnAp() {
        return schemeFilterColumnAp;
    }
}
