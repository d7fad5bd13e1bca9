/*
 * Holds the stored code for judging by evaluation item, the only evaluation way defined in this
 * enum.
 */
package kd.tdc.tjga.common.enums;

/**
 * 判定评估方式
 */
public enum JudgeEvalWayEnum {
    // 按评定项评价
    EVALUATION_ITEM_GENERAL("10");

    private final String value;

    JudgeEvalWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
