/*
 * The host stand-in's store; not part of the real platform. A table of records per entity, by
 * id. Entities that are forms over another entity's table, and entry entities whose rows are the
 * rows of a collection of another entity, come from the entity metadata in the main resources
 * (entity-metadata.json). Saving upserts a copy of the values that the record holds and gives a
 * new record, and a new row, the next id; queries give copies.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;

public class Store {
    private static Store current = new Store();
    private static Map<String, Map<String, Object>> metadata;

    private Map<String, Map<Long, DynamicObject>> tables = new TreeMap<>();
    private long lastId = 1000L;

    public static Store get() {
        return current;
    }

    /** Starts an empty store for a new run. */
    public static Store reset() {
        current = new Store();
        return current;
    }

    /** The metadata of an entity: table, entryOf, entry, parent, mustInput; empty when none. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> metadataOf(String entity) {
        if (metadata == null) {
            try (InputStream in = Store.class.getResourceAsStream("/entity-metadata.json")) {
                metadata = in == null ? new TreeMap<>() : SerializationUtils.fromJsonString(new String(in.readAllBytes(), "UTF-8"), Map.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return metadata.getOrDefault(entity, new TreeMap<>());
    }

    public static String tableOf(String entity) {
        return (String) metadataOf(entity).getOrDefault("table", entity);
    }

    public Map<String, Map<Long, DynamicObject>> getTables() {
        return tables;
    }

    public Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(tableOf(entity), name -> new LinkedHashMap<>());
    }

    private Map<Long, DynamicObject> rows(String entity) {
        return tables.getOrDefault(tableOf(entity), Map.of());
    }

    public DynamicObject[] query(String entity, QFilter[] filters) {
        Map<String, Object> meta = metadataOf(entity);
        List<DynamicObject> rows = new ArrayList<>();
        if (meta.containsKey("entryOf")) {
            String entry = (String) meta.get("entry");
            String parent = (String) meta.get("parent");
            for (DynamicObject owner : rows((String) meta.get("entryOf")).values()) {
                for (DynamicObject row : owner.getDynamicObjectCollection(entry)) {
                    DynamicObject copy = row.copy();
                    copy.set(parent, owner.getPkValue());
                    rows.add(copy);
                }
            }
        } else {
            rows(entity).values().forEach(record -> rows.add(record.copy()));
        }
        return rows.stream()
                .filter(record -> filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.matches(record)))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject load(String entity, Object id) {
        DynamicObject record = id == null ? null : rows(entity).get(((Number) id).longValue());
        return record == null ? null : record.copy();
    }

    public void save(String entity, DynamicObject record) {
        if (record.getPkValue() == null || ((Number) record.getPkValue()).longValue() == 0L) {
            record.set("id", nextId());
        }
        giveRowsIds(record);
        long id = ((Number) record.getPkValue()).longValue();
        DynamicObject stored = table(entity).computeIfAbsent(id, key -> new DynamicObject(new DynamicObjectType(entity)));
        record.copy().getValues().forEach(stored::set);
    }

    public void delete(String entity, Object id) {
        table(entity).remove(((Number) id).longValue());
    }

    private long nextId() {
        return ++lastId;
    }

    /** Adds a seeded record as it is; new ids then start past the largest seeded id, its rows' included. */
    public void seed(String entity, DynamicObject record) {
        long id = ((Number) record.getPkValue()).longValue();
        lastId = Math.max(lastId, largestId(record));
        table(entity).put(id, record);
    }

    /** The largest id that a record holds: its own, or one of its rows' at any depth. */
    private static long largestId(DynamicObject record) {
        long largest = record.getPkValue() instanceof Number ? ((Number) record.getPkValue()).longValue() : 0L;
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    largest = Math.max(largest, largestId(row));
                }
            }
        }
        return largest;
    }

    public Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new TreeMap<>();
        tables.forEach((name, table) -> {
            Map<Long, DynamicObject> rows = new LinkedHashMap<>();
            table.forEach((id, record) -> rows.put(id, record.copy()));
            copy.put(name, rows);
        });
        return copy;
    }

    public void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    private void giveRowsIds(DynamicObject record) {
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.getPkValue() == null) {
                        row.set("id", nextId());
                    }
                    giveRowsIds(row);
                }
            }
        }
    }
}
