/*
 * Registers ApprovalManagePageValidator for the approval management page operation. It does not
 * call the base onAddValidators first.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.approvalform.ApprovalManagePageValidator;

/**
 * @description: 审批管理页面操作
 */
public class ApprovalManageOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs eventArgs) {
        eventArgs.addValidator(new ApprovalManagePageValidator());
    }
}
