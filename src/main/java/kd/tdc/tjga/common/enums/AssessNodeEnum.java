/*
 * Lists the assessment nodes in process order with their stored string codes, from 10 for employee
 * application up to 50 for result approval.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评定节点
 */
public enum AssessNodeEnum {
    // 人员申报
    EMPAPPLY("10"),
    // 资料复核
    DATAREVIEW("20"),
    // 评审安排
    REVIEW_ARRANGE("30"),
    // 评审
    REVIEW("40"),
    // 结果报批
    RESULT_APPROVAL("50");

    private final String value;

    AssessNodeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
