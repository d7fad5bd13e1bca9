/*
 * Quick-operation plugin for data review. It registers DataReviewQuickValidator, requests the
 * recheck status, bill number, submitter and assessment status fields, and cancels the operation
 * before its transaction when the option variable isopcancel equals "1".
 */
package kd.tdc.tjga.opplugin.web.datareview;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.datareview.DataReviewQuickValidator;

/**
 * @description: 复核快速操作
 */
public class DataReviewQuickOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // The parent's validators are added first, and DataReviewQuickValidator runs alongside
        // them.
        super.onAddValidators(args);
        args.addValidator(new DataReviewQuickValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The keys are appended to the list that is already requested and the same list is set
        // back, so earlier keys stay.
        fieldKeys.addAll(Lists.newArrayList("recheckstatus","billno","submiter","assessstatus"));
        e.setFieldKeys(fieldKeys);
    }
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        // Unlike BatchCommonOp, this override skips the parent hook and logs nothing, so the
        // cancel check is the only thing that runs here.
        OperateOption option=this.getOption();
        // An absent variable falls back to null, so the operation goes on unless the value is
        // exactly "1".
        String isOpCancel= option.getVariableValue("isopcancel",null);
        if (HRStringUtils.equals(isOpCancel,"1")){
            args.setCancel(true);
        }
    }

}
