/*
 * Stand-in for the host platform's HRArrayUtils; not the real one.
 */
package kd.hr.hbp.common.util;

public class HRArrayUtils {
    private HRArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
