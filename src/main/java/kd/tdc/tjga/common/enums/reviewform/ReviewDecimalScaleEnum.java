/*
 * Turns a stored precision code into its number of decimal places as text. For example, code 20
 * gives "1" and code 30 gives "2".
 */
package kd.tdc.tjga.common.enums.reviewform;

/**
 * 分值精度：存储值与小数位数
 */
public enum ReviewDecimalScaleEnum {
    // 整数
    SCALE_0("10", "0"),
    // 一位小数
    SCALE_1("20", "1"),
    // 两位小数
    SCALE_2("30", "2");

    private final String value;

    private final String name;

    ReviewDecimalScaleEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * 按存储值取小数位数，未知的存储值返回null
     */
    public static String getNameByValue(String value) {
        // This scans all three constants in turn. Because equals is called on each constant's
        // code, a null argument is allowed and simply ends in the null return.
        for (ReviewDecimalScaleEnum scale : values()) {
            if (scale.value.equals(value)) {
                return scale.name;
            }
        }
        return null;
    }
}
