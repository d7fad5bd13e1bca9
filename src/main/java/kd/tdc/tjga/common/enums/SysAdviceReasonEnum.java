/*
 * Holds the stored code for the system advice reason under which promotion is allowed within the
 * same dimension.
 */
package kd.tdc.tjga.common.enums;

/**
 * 系统建议原因
 */
public enum SysAdviceReasonEnum {
    // 同维度允许晋升
    PASS_COMMON("10");

    private final String value;

    SysAdviceReasonEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
