/*
 * Stand-in for the sibling application's field-map service; not the real one. A field map is read
 * by id from the main resources (fieldmaps.json): its rows name a source field and a target field.
 */
package kd.tdc.tdcs.bussiness.application;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;

public class FieldMapMangerApplicationService {
    private static final FieldMapMangerApplicationService INSTANCE = new FieldMapMangerApplicationService();

    public static FieldMapMangerApplicationService getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public DynamicObjectCollection getFieldCollectionByFieldMap(String sourceEntity, String targetEntity, long fieldMapId) {
        Map<String, Object> maps;
        try (InputStream in = getClass().getResourceAsStream("/fieldmaps.json")) {
            maps = SerializationUtils.fromJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("fieldmaps.json cannot be read", e);
        }
        Map<String, Object> map = (Map<String, Object>) maps.get(String.valueOf(fieldMapId));
        if (map == null || !sourceEntity.equals(map.get("source")) || !targetEntity.equals(map.get("target"))) {
            throw new IllegalArgumentException("no field map " + fieldMapId + " from " + sourceEntity + " to " + targetEntity);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType("fieldentry"));
        for (Map<String, String> field : (List<Map<String, String>>) map.get("fields")) {
            DynamicObject row = rows.addNew();
            row.set("sourcefield", field.get("source"));
            row.set("targetfield", field.get("target"));
        }
        return rows;
    }

    public void copyByFieldMap(DynamicObject source, DynamicObject target, DynamicObjectCollection fieldRows) {
        for (DynamicObject row : fieldRows) {
            target.set(row.getString("targetfield"), source.get(row.getString("sourcefield")));
        }
    }
}
