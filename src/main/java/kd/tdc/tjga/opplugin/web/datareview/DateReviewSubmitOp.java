/*
 * Submit-operation plugin for data review. It adds DataReviewSubmitValidator after the parent's
 * validators and requests the recheck status, recheck result, recheck judgement and assessment
 * status fields for the entities that the operation handles.
 */
package kd.tdc.tjga.opplugin.web.datareview;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.datareview.DataReviewSubmitValidator;

/**
 * @description: 提交操作
 */
public class DateReviewSubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new DataReviewSubmitValidator());
    }
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The new keys are appended to the framework's list and the list is set back, so keys
        // requested earlier are kept.
        fieldKeys.addAll(Lists.newArrayList("recheckstatus","recheckres","recheckjudge","assessstatus"));
        e.setFieldKeys(fieldKeys);
    }
}
