/*
 * Review forms, option or score based, each mapped to the code text that getReviewType returns.
 */
package kd.tdc.tjga.common.enums.reviewform;

/**
 * 评议形式
 */
public enum ReviewFormTypeEnum {
    // 选项制
    OPTION("10"),
    // 分数制
    SCORE("20");

    private final String value;

    ReviewFormTypeEnum(String value) {
        this.value = value;
    }

    public String getReviewType() {
        return value;
    }
}
