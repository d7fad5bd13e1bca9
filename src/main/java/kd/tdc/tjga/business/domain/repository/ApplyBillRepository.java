/*
 * Static gateway to the apply bill entity. Each method forwards to one shared HRBaseServiceHelper
 * bound to that entity, covering single and filtered queries as well as single and batch saves.
 * The services in this document read and write apply bills through it.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职级评定申报单仓储
 */
public class ApplyBillRepository {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_rankapplybasebill");

    private ApplyBillRepository() {
    }

    public static DynamicObject queryApplyBillById(String selectFields, Object id) {
        return HELPER.queryOne(selectFields, id);
    }

    public static DynamicObject[] queryApplyBillByFilters(String selectFields, QFilter[] filters) {
        return HELPER.query(selectFields, filters);
    }

    public static void saveOne(DynamicObject dynamicObject) {
        HELPER.saveOne(dynamicObject);
    }

    public static void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }
}
