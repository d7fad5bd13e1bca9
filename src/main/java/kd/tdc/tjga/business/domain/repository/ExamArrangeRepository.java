/*
 * Static gateway to review schedule records through one shared HRBaseServiceHelper, offering full
 * loads by id, filtered queries, single saves and deletion by filter.
 * ExamArrangeApplicationService removes the schedules of apply bills through deleteByFilter.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 评审安排（考核调度单）仓储
 */
public class ExamArrangeRepository {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_examschedule");

    private ExamArrangeRepository() {
    }

    public static DynamicObject[] load(Object[] ids) {
        return HELPER.loadDynamicObjectArray(ids);
    }

    public static DynamicObject[] queryExamArranges(String selectFields, QFilter[] filters) {
        return HELPER.query(selectFields, filters);
    }

    public static void saveOne(DynamicObject dynamicObject) {
        HELPER.saveOne(dynamicObject);
    }

    public static void deleteByFilter(QFilter[] filters) {
        HELPER.deleteByFilter(filters);
    }
}
