/*
 * Static helpers that turn loosely typed field values into a long, or test them for emptiness,
 * without throwing on unexpected types.
 */
package kd.tdc.tjga.common.util;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 对象工具
 */
public class TjgaObjectUtils {

    private TjgaObjectUtils() {
    }

    /**
     * 取对象的长整型值：数据包取主键，数字取其值，其余为0
     */
    public static long getLongValOfObject(Object obj) {
        if (obj instanceof DynamicObject) {
            // This recurses on the record's primary key, so a numeric key yields its value and a
            // key of any other type, or a null key, yields 0.
            return getLongValOfObject(((DynamicObject) obj).getPkValue());
        }
        if (obj instanceof Number) {
            // longValue drops any fraction, so 3.9 gives 3.
            return ((Number) obj).longValue();
        }
        return 0L;
    }

    /**
     * 空值、空文本与空集合为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj instanceof CharSequence) {
            // Text that is only whitespace counts as empty, so " " is empty.
            return ((CharSequence) obj).toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        // Any other non-null object, such as a map or an array, is never reported empty.
        return obj == null;
    }
}
