/*
 * Operation plugin that registers the notification validator and loads the assessment result and
 * the notification flag. It cancels the operation before its transaction when the caller sets the
 * option variable isopcancel to 1.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.assessapply.NotificationValidator;

public class NotificationOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new NotificationValidator());
    }
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("assessresult","isnotification"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel",null);
        // A null or any other value, such as 0, lets the operation continue; only the exact string
        // 1 cancels it before the transaction.
        if(HRStringUtils.equals(isOpCancel,"1")){
            args.setCancel(true);
        }
    }
}
