package kd.tdc.tjga.opplugin.validator.approvalform;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class InitApprovalValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        if (HRStringUtils.equals(this.getOperateKey(), "initapproval")) {
            // Counts distinct plan ids across the whole batch: ids A, A give 1, so isSamePlan is
            // true; A, B give 2, so every bill is rejected, even those already at status "10".
            boolean isSamePlan = 1L == Arrays.stream(getDataEntities()).map(dy -> dy.getDataEntity().getString("assessplan_id")).distinct().count();
            for(ExtendedDataEntity dataEntity : this.getDataEntities()) {
                DynamicObject dy = dataEntity.getDataEntity();
                if(!HRStringUtils.equals(dy.getString("approvalstatus"),"10") || !isSamePlan) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅可对相同评定计划下未报批的员工发起报批。", "InitApprovalValidator_0", "tdc-tjga-opplugin", new Object[0]));
                }
            }
        }
    }
}
