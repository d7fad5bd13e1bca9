/*
 * Stand-in for the host platform's HRBaseServiceHelper; not the real one. The HR base layer's
 * access to one entity in the store (kd.bos.host.Store). Selected-field lists are accepted, and
 * whole records come back.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.get().query(entityName, filters);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return Store.get().load(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(pk -> Store.get().load(entityName, pk)).filter(dy -> dy != null).toArray(DynamicObject[]::new);
    }

    public Object saveOne(DynamicObject dataEntity) {
        Store.get().save(entityName, dataEntity);
        return dataEntity.getPkValue();
    }

    public Object[] save(DynamicObject[] dataEntities) {
        Arrays.stream(dataEntities).forEach(dataEntity -> Store.get().save(entityName, dataEntity));
        return Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray();
    }

    public void deleteByFilter(QFilter[] filters) {
        Arrays.stream(Store.get().query(entityName, filters)).forEach(dy -> Store.get().delete(entityName, dy.getPkValue()));
    }
}
