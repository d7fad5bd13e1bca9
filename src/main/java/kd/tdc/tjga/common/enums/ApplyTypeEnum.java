/*
 * Maps the two application types, common and green channel, to the string codes stored on bills,
 * read through getValue.
 */
package kd.tdc.tjga.common.enums;

/**
 * 申报类型
 */
public enum ApplyTypeEnum {
    // 普通申报
    APPLY_TYPE_COMMON("10"),
    // 绿色通道
    APPLY_TYPE_GREEN("20");

    private final String value;

    ApplyTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
