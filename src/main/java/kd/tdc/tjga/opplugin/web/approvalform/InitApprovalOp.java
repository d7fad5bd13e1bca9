/*
 * Starts an approval. It registers InitApprovalValidator and adds approvalstatus and assessplan_id
 * to the fields loaded for the operation's records. It cancels the operation before its
 * transaction when the option variable isopcancel is "1". Apart from the extra field and the
 * validator, the flow matches the resolution-adjust plugin.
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
import kd.tdc.tjga.opplugin.validator.approvalform.InitApprovalValidator;

/**
 * @description: 发起审批
 */
public class InitApprovalOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);

        // 校验数据
        args.addValidator(new InitApprovalValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();

        fieldKeys.addAll(Lists.newArrayList(
                "approvalstatus",
                "assessplan_id"
        ));
        // The enlarged key list is written back so the extra fields are requested along with the
        // framework's own.
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        OperateOption option = this.getOption();
        // 操作是否被取消
        String isOpCancel = option.getVariableValue("isopcancel", null);
        // Cancellation is decided before the transaction starts. With the variable unset, the null
        // default does not match "1" and the operation continues.
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.setCancel(true);
        }
    }
}
