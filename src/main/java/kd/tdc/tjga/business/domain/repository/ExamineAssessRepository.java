/*
 * Static gateway to judge assessment records through one shared HRBaseServiceHelper. The
 * review-start notifier queries waiting assessments through it, and the termination service
 * queries and batch-saves them.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 评委考核仓储
 */
public class ExamineAssessRepository {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_examineassess");

    private ExamineAssessRepository() {
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    public static DynamicObject[] queryExamineAssess(String selectFields, QFilter[] filters) {
        return HELPER.query(selectFields, filters);
    }

    public static void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }
}
