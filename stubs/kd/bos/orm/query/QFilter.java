/*
 * Stand-in for the host platform's QFilter; not the real one. A condition on a property path with
 * the operators "=" and "in", joined to others by and. A referenced record stands for its id, and
 * numbers compare by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean matches(DynamicObject record) {
        Object actual = record.get(property);
        boolean hit;
        if ("=".equals(cp)) {
            hit = same(actual, value);
        } else if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            hit = values.stream().anyMatch(one -> same(actual, one));
        } else {
            // Any operator other than = and in throws here, while the platform's QFilter also
            // accepts others, such as > and like.
            throw new UnsupportedOperationException("operator " + cp);
        }
        return hit && ands.stream().allMatch(filter -> filter.matches(record));
    }

    private static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return flag(a) == flag(b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equals(b.toString());
    }

    private static boolean flag(Object value) {
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }
}
