/*
 * Maps the four assessment statuses, from waiting to apply through terminated, to the string codes
 * stored on bills.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评定状态
 */
public enum AssessStatusEnum {
    // 待申报
    WAITAPPLY("10"),
    // 流程中
    PROCESSING("20"),
    // 已完成
    COMPLETED("30"),
    // 已终止
    TERMINATED("40");

    private final String value;

    AssessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
