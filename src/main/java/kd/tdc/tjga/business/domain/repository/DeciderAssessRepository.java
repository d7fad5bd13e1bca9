/*
 * Static gateway to decider assessment records through one shared HRBaseServiceHelper: it creates
 * empty records, runs filtered queries and saves one or many. ExamArrangeApplicationService uses
 * its query to find the deciders of a schedule to notify.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 决策考核仓储
 */
public class DeciderAssessRepository {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_deciderassess");

    private DeciderAssessRepository() {
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    public static DynamicObject[] queryDeciderAssess(String selectFields, QFilter[] filters) {
        return HELPER.query(selectFields, filters);
    }

    public static void saveOne(DynamicObject dynamicObject) {
        HELPER.saveOne(dynamicObject);
    }

    public static void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }
}
