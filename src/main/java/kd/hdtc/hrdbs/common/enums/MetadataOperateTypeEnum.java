/*
 * Plain three-value enum; MetadataGenParam starts with ADD.
 */
package kd.hdtc.hrdbs.common.enums;

/**
 * 元数据操作类型，记录在操作日志中
 */
public enum MetadataOperateTypeEnum {
    ADD,
    UPDATE,
    DELETE
}
