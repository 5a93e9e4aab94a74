/*
 * Same three constants as the operation type enum, but a distinct type held per field in
 * FieldParam.
 */
package kd.hdtc.hrdbs.common.enums;

/**
 * 字段节点处理类型
 */
public enum NodeHandleTypeEnum {
    ADD,
    UPDATE,
    DELETE
}
