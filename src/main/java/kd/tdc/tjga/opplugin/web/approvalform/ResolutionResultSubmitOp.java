/*
 * Handles entering approval opinions. It calls the base onAddValidators and then adds
 * ResolutionResultSubmitValidator, and it overrides no other hooks.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.approvalform.ResolutionResultSubmitValidator;

/**
 * @description:  录入审批意见
 */
public class ResolutionResultSubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);

        // 校验数据
        args.addValidator(new ResolutionResultSubmitValidator());
    }


}
