/*
 * Eligibility-review operation plugin that keeps the parent's validators, removes the framework's
 * mandatory-field checks, and adds EligibilityValidator.
 */
package kd.tdc.tjga.opplugin.web.eligibility;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.operation.validate.MustInputValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.eligibility.EligibilityValidator;

/**
 * @description 资格审查单操作
 */


public class EligibilityOp extends HRDataBaseOp {

    /**
     * 添加校验器
     *
     * @param args 校验器事件参数
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The parent call must come first so that the validators it adds are in the list and can
        // be filtered out.
        super.onAddValidators(args);
        List<AbstractValidator> validators = args.getValidators();
        //去掉必录项的校验
        validators.removeIf(row -> row instanceof MustInputValidator);

        args.addValidator(new EligibilityValidator());
    }
}
