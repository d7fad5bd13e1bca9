/*
 * Stand-in for the host platform's StringUtils (ORM utilities); not the real one.
 */
package kd.bos.orm.util;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
