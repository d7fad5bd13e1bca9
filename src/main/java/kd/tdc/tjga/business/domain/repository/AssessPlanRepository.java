package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 评定计划仓储
 */
public class AssessPlanRepository {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_assessplan");

    private AssessPlanRepository() {
    }

    public static DynamicObject queryAssessPlanById(String selectFields, Object id) {
        return HELPER.queryOne(selectFields, id);
    }

    public static DynamicObject[] queryAssessPlans(String selectFields, QFilter[] filters) {
        return HELPER.query(selectFields, filters);
    }

    public static void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }
}
