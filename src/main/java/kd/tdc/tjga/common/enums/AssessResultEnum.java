/*
 * Holds the stored string code for a passing assessment result; PASS is the only value defined.
 */
package kd.tdc.tjga.common.enums;

/**
 * 评定结果
 */
public enum AssessResultEnum {
    // 通过
    PASS("10");

    private final String value;

    AssessResultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
