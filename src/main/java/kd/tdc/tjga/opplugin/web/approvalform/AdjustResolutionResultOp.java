/*
 * Adjusts a resolution result. It registers AdjustResolutionResultValidator and adds
 * approvalstatus to the fields loaded for the operation's records. It cancels the operation before
 * its transaction when the option variable isopcancel is "1".
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.approvalform.AdjustResolutionResultValidator;

/**
 * @description:  调整决议结果
 */
public class AdjustResolutionResultOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);

        // 校验数据
        args.addValidator(new AdjustResolutionResultValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();

        // approvalstatus is appended to the requested field keys, and the list is then written
        // back with setFieldKeys.
        fieldKeys.addAll(Lists.newArrayList(
                "approvalstatus"
        ));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        OperateOption option = this.getOption();
        // 操作是否被取消
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.setCancel(true);
        }
    }
}
