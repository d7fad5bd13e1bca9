/*
 * Rejects rows of the one-click review operation unless they are both awaiting review and in the
 * processing assessment status.
 */
package kd.tdc.tjga.opplugin.validator.datareview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * 数据复核-操作校验器-一键复核
 */
public class DataReviewQuickValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        if (HRStringUtils.equals(getOperateKey(), "quickreview")) {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {
                DynamicObject dy = dataEntity.getDataEntity();
                // A row fails if either condition fails. For example, recheck status "10" with any
                // assessment status other than processing still gets the awaiting-review message,
                // although the text mentions only the review status.
                if (!HRStringUtils.equals(dy.getString("recheckstatus"), "10")
                        || !HRStringUtils.equals(dy.getString("assessstatus"), AssessStatusEnum.PROCESSING.getValue())) {
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("仅可操作复核状态为“待复核”的数据。",
                                    "DataReviewQuickValidator_0",
                                    "tdc-tjga-opplugin"));
                }
            }
        }
    }
}
