/*
 * Maps the two promotion advice values, awaiting upgrade and other, to their stored codes 10 and
 * 30.
 */
package kd.tdc.tjga.common.enums;

/**
 * 晋升建议
 */
public enum SysProAdviceEnum {
    // 待升级
    APPLY_TYPE_UP("10"),
    // 其他
    APPLY_TYPE_OTHER("30");

    private final String value;

    SysProAdviceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
