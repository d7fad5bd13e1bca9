/*
 * Save operation for promotion bills that registers a status validator and then a save validator.
 * The commit operation extends it and inherits both validators.
 */
package kd.tdc.tjga.opplugin.web.promotion;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.promotion.PromotionSaveValidator;
import kd.tdc.tjga.opplugin.validator.promotion.PromotionStatusValidator;

/**
 * 晋升单保存
 *
 */
public class PromotionSaveOp extends HRDataBaseOp {

	@Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        super.onAddValidators(addValidatorsEventArgs);
        // The status check is registered before the content check, and both run after any
        // validators from the base class.
        addValidatorsEventArgs.addValidator(new PromotionStatusValidator());
        addValidatorsEventArgs.addValidator(new PromotionSaveValidator());
    }
}
