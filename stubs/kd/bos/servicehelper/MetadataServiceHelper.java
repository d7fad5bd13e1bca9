/*
 * Stand-in for the host platform's MetadataServiceHelper; not the real one: the type of an entity
 * by its name.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static DynamicObjectType getDataEntityType(String entityName) {
        return new DynamicObjectType(entityName);
    }
}
