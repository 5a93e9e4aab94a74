/*
 * Holds the two model kinds as plain constants with no fields or methods.
 */
package kd.hdtc.hrdbs.common.enums;

/**
 * 实体模型类型，常量名即设计器元数据中的模型类型
 */
public enum EntityModelTypeEum {
    BaseFormModel,
    BillFormModel
}
