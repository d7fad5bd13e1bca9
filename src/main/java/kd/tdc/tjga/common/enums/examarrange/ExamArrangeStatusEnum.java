/*
 * Maps the four review arrangement states, from not arranged to completed, to stored codes, which
 * are read through getStatus rather than getValue.
 */
package kd.tdc.tjga.common.enums.examarrange;

/**
 * 评审安排状态
 */
public enum ExamArrangeStatusEnum {
    // 待安排
    NOT_ARRANGED("10"),
    // 待启动
    NOT_START("20"),
    // 评审中
    ARRANGED("30"),
    // 已考核
    COMPLETED("40");

    private final String value;

    ExamArrangeStatusEnum(String value) {
        this.value = value;
    }

    public String getStatus() {
        return value;
    }
}
