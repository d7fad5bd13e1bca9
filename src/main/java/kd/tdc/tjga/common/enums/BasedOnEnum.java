/*
 * Tells whether assessment ranges are set by job grade or by job level. The stored codes are read
 * through getCode.
 */
package kd.tdc.tjga.common.enums;

/**
 * 设置依据
 */
public enum BasedOnEnum {
    // 职等
    GRADE("1"),
    // 职级
    LEVEL("2");

    private final String value;

    BasedOnEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
