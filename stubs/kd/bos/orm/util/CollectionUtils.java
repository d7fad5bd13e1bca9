/*
 * Stand-in for the host platform's CollectionUtils (ORM utilities); not the real one.
 */
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
