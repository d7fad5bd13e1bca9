/*
 * Arrange-operation plugin for exam schedules. It registers ExamScheduleValidator, requests the
 * examination status and assessment application fields, and cancels the operation before its
 * transaction whenever the option variable isopcancel is "1".
 */
package kd.tdc.tjga.opplugin.web.exam.schedule;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.exam.schedule.ExamScheduleValidator;

/**
 * 考核调度单安排操作
 */
public class ExamScheduleArrangeOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // ExamScheduleValidator is added after the parent's validators, and the parent's
        // validators are all kept.
        args.addValidator(new ExamScheduleValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The keys are appended to the existing list so that keys requested earlier remain, and
        // both fields are then loaded on the schedule entities.
        fieldKeys.addAll(Lists.newArrayList("examinestatus", "assessapply"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        // The parent hook is not called here, so the cancel check below is the only work this
        // override does.
        OperateOption option = this.getOption();
        // An absent variable falls back to null and does not cancel, so only the exact string "1"
        // stops the operation.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.setCancel(true);
        }
    }
}
