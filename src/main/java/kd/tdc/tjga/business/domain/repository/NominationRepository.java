/*
 * Static gateway to nomination list records through one shared HRBaseServiceHelper.
 * NominationDomainService queries lists through it; it can also create empty records and save
 * batches.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 拟任岗名单仓储
 */
public class NominationRepository {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_nomination");

    private NominationRepository() {
    }

    public static DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    public static DynamicObject[] queryNominations(String selectFields, QFilter[] filters) {
        return HELPER.query(selectFields, filters);
    }

    public static void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }
}
