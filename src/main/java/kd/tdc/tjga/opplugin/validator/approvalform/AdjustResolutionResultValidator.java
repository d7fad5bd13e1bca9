/*
 * Blocks the adjust_resolution_result operation for any bill whose approvalstatus is not "10",
 * adding a fatal error per offending bill; other operations pass through unchecked.
 */
package kd.tdc.tjga.opplugin.validator.approvalform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class AdjustResolutionResultValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        if (HRStringUtils.equals(this.getOperateKey(), "adjust_resolution_result")) {
            for(ExtendedDataEntity dataEntity : this.getDataEntities()) {
                DynamicObject dy = dataEntity.getDataEntity();
                // The check is made per bill, so in a batch only the offending bills are rejected;
                // the message text names the allowed state as not yet submitted for approval.
                if(!HRStringUtils.equals(dy.getString("approvalstatus"),"10")) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅可调整报批状态为“未报批”的单据。", "AdjustResolutionResultValidator_0", "tdc-tjga-opplugin", new Object[0]));
                }
            }
        }

    }
}
