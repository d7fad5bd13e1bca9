/*
 * Stand-in for the host platform's StringUtils (data-entity utilities); not the real one.
 */
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
