/*
 * Static gateway to promotion bills through one shared HRBaseServiceHelper.
 * NominationDomainService creates empty promotions here, saves the generated batch, and later
 * queries them by list to notify their handlers.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 晋升单仓储
 */
public class PromotionRepository {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_promotion");

    private PromotionRepository() {
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    public static DynamicObject[] queryByQFilter(String selectFields, QFilter[] filters) {
        return HELPER.query(selectFields, filters);
    }

    public static void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }
}
