/*
 * Static gateway that loads a single assessment plan by id with the chosen fields, through a
 * shared HRBaseServiceHelper bound to the plan entity.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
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
}
