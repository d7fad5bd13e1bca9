/*
 * Maps the three examination statuses (waiting, examined and terminated) to stored string codes.
 */
package kd.tdc.tjga.common.enums;

/**
 * 考核状态
 */
public enum ExamStatusEnum {
    // 待考核
    WAIT_EXAM("10"),
    // 已考核
    ALREADY_EXAM("20"),
    // 已终止
    ALREADY_TERMINATE("30");

    private final String value;

    ExamStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
