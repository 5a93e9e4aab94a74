package kd.hdtc.hrdbs.common.enums;

/**
 * 元数据生成类型。A request without a type (or with a type not listed here) generates a middle
 * table.
 */
public enum MetadataGenTypeEnum {
    // 新建表单
    NORMAL_METADATA,
    // 扩展表单
    EXTEND_METADATA,
    // 扩展增加分录/字段
    EXTEND_ENTRY_METADATA,
    // 移动端布局
    MOBILE_LAYOUT_METADATA,
    // 扩展表单的移动端布局
    EXTEND_MOBILE_LAYOUT_METADATA,
    // PC端布局
    PC_LAYOUT_METADATA
}
