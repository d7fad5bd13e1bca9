/*
 * Save operation plugin that keeps the inherited HR base validators and adds two form validators,
 * one for scores and one for options.
 */
package kd.tdc.tjga.opplugin.web.reviewform;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.reviewform.ReviewFormOptionValidator;
import kd.tdc.tjga.opplugin.validator.reviewform.ReviewFormScoreValidator;

/**
 * 考评表单保存操作插件
 */
public class ReviewFormSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Adds the score validator first and the option validator second, both after the base
        // validators.
        e.addValidator(new ReviewFormScoreValidator());
        e.addValidator(new ReviewFormOptionValidator());
    }
}
