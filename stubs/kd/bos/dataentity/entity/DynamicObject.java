/*
 * Stand-in for the host platform's DynamicObject; not the real one. A record of a named type that
 * holds its values by property name. A reference is held as a record or as its id (a number);
 * get("a.b.c") walks references, and "x_id" reads as "x.id" when the record holds no own x_id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The values held by property name, in the order they were set. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        if (path.endsWith("_id") && !path.contains(".")) {
            return get(path.substring(0, path.length() - 3) + ".id");
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head instanceof Number && "id".equals(rest)) {
            return head;
        }
        return null;
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            DynamicObject ref = new DynamicObject(new DynamicObjectType(lastName(path)));
            ref.set("id", value);
            return ref;
        }
        return (DynamicObject) value;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value == null && !path.contains(".")) {
            DynamicObjectCollection created = new DynamicObjectCollection(new DynamicObjectType(path));
            values.put(path, created);
            return created;
        }
        return (DynamicObjectCollection) value;
    }

    public long getLong(String path) {
        Object value = toScalar(get(path));
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public String getString(String path) {
        Object value = toScalar(get(path));
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = toScalar(get(path));
        if (value == null) {
            return null;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }

    public boolean getBoolean(String path) {
        Object value = toScalar(get(path));
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String path) {
        Object value = get(path);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        String text = value.toString().trim();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            if (text.length() == pattern.length()) {
                try {
                    return new SimpleDateFormat(pattern).parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("not a date: " + text, e);
                }
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    /** A deep copy: nested records and collections are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((name, value) -> copy.values.put(name, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(source.getDynamicObjectType());
            source.forEach(row -> copy.add(row.copy()));
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Collection) {
            return new java.util.ArrayList<>((Collection<?>) value);
        }
        return value;
    }

    /** A referenced record stands for its id where a plain value is read. */
    private static Object toScalar(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static String lastName(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
