/*
 * Static gateway that loads one review form by id with the requested fields, through a shared
 * HRBaseServiceHelper bound to the review form entity.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 评议形式仓储
 */
public class ReviewFormRepository {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tjga_reviewform");

    private ReviewFormRepository() {
    }

    public static DynamicObject queryReviewFormById(String selectFields, Object id) {
        return HELPER.queryOne(selectFields, id);
    }
}
