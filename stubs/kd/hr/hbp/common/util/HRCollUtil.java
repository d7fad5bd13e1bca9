/*
 * Stand-in for the host platform's HRCollUtil; not the real one.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRCollUtil {
    private HRCollUtil() {
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
