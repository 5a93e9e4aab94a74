/*
 * Plain three-value status with no fields, in the order PROCESSING, SUCCESS, FAIL.
 */
package kd.hdtc.hrdbs.common.enums;

/**
 * 元数据操作日志状态
 */
public enum MetadataOperateStatusEnum {
    PROCESSING,
    SUCCESS,
    FAIL
}
