/*
 * Stand-in for the host platform's DynamicObjectType; not the real one. A record type is only its
 * name here: the entity name of a bill, the property name of an entry collection.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
