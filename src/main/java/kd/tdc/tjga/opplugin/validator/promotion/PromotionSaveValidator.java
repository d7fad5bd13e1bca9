/*
 * Adds a fatal error for each nomination record whose linked assessment plan has planstatus "2" or
 * "3", which blocks the operation for that record.
 */
package kd.tdc.tjga.opplugin.validator.promotion;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 提名名单保存校验器
 */
public class PromotionSaveValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject promotionDy = entity.getDataEntity();
            String assessPlanStatus = promotionDy.getString("assessplan.planstatus");
            // These two codes are the ones the message reports as ended or terminated; any other
            // status, null included, passes.
            if (HRStringUtils.equals(assessPlanStatus, "2") || HRStringUtils.equals(assessPlanStatus, "3")) {
                addFatalErrorMessage(entity, ResManager.loadKDString("评定计划已结束/已终止。", "PromotionSaveValidator_0", "tdc-tjga-opplugin", new Object[0]));
            }
        }
    }
}
