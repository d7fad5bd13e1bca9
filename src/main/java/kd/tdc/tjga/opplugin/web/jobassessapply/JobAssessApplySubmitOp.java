/*
 * Submit operation for job assessment applications. Two validators check the self-assessment
 * results before the transaction, and field preparation loads the submitter, time and status
 * fields. At transaction start, each bill is stamped with the current user and time and moved to
 * processing.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.opplugin.validator.assessapply.ApplySelfMustInputValidator;
import kd.tdc.tjga.opplugin.validator.assessapply.ApplySelfScoreRangeValidator;

/**
 * 岗位绩效考核信息表--提交【操作】
 * 1、校验考核结果是否在等级、评分范围内
 * 2、校验组合考核项目是否全部填写完整
 */
public class JobAssessApplySubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //考核结果是否在等级、评分范围内
        e.addValidator(new ApplySelfScoreRangeValidator());
        //校验组合考核项目是否全部填写完整。
        e.addValidator(new ApplySelfMustInputValidator());
    }

    /**
     * 岗位绩效考核信息表-人员提交填写保存相关字段
     *
     * @param e 准备属性参数
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList("submiter", "assessstatus", "submittime", "submitername", "person", "ordertime", "empselftime"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Each bill gets its own Date, so bills in one batch may carry slightly different submit
        // times.
        for (DynamicObject applyBill : args.getDataEntities()) {
            applyBill.set("submiter", RequestContext.get().getCurrUserId());
            Date now = new Date();
            applyBill.set("submittime", now);
            // Submit time and employee self time hold the same instant; order time keeps the
            // truncated date of that instant.
            applyBill.set("empselftime", now);
            applyBill.set("ordertime", HRDateTimeUtils.truncateDate(now));
            // Processing marks the bill as submitted; JobAssessApplyUnSubmitOp sets it back to
            // waiting-for-application.
            applyBill.set("assessstatus", AssessStatusEnum.PROCESSING.getValue());
        }
    }

}
