/*
 * Stand-in for the host platform's ObjectUtils; not the real one.
 */
package kd.bos.dataentity.utils;

import java.util.Objects;

public class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean nullSafeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
