/*
 * Operation plugin for the exam arrangement submit. It registers a validator that checks examiners
 * exist, and it loads the examine status, assessment application, group, multi-examiner and
 * decider fields so that validator can read them.
 */
package kd.tdc.tjga.opplugin.web.examarrange;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.opplugin.validator.exam.schedule.ExamExaminerExistValidator;

/**
 * @description:提交校验
 */
public class ExamArrangeSubmitOp extends HRDataBaseOp{
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ExamExaminerExistValidator());
    }
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The keys are added to the platform's existing list rather than replacing it, so fields
        // requested elsewhere stay loaded.
        fieldKeys.addAll(Lists.newArrayList("examinestatus","assessapply","cergroup","examinermul","decider"));
        e.setFieldKeys(fieldKeys);
    }
}
