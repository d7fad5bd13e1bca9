/*
 * Employee-application operation for job assessment information. It registers the score-range and
 * must-input validators. On top of the base field preparation, it loads the self-assessment entry
 * with its result value columns so those validators have the data they check.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.common.constants.JobAssessApplyConstants;
import kd.tdc.tjga.opplugin.validator.assessapply.ApplySelfMustInputValidator;
import kd.tdc.tjga.opplugin.validator.assessapply.ApplySelfScoreRangeValidator;

/**
 * 绩效考核信息--人员申报【操作】
 */
public class JobAssessEmpApplyOp extends HRDataBaseOp implements HRBaseConstants, JobAssessApplyConstants {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //考核结果是否在等级、评分范围内
        e.addValidator(new ApplySelfScoreRangeValidator());
        //校验组合考核项目是否全部填写完整。
        e.addValidator(new ApplySelfMustInputValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // Entry fields are requested as the entry key plus dotted subfields, so the seq, the
        // self-assessment entry and its three result columns are all present on each loaded bill.
        fieldKeys.addAll(Lists.newArrayList("seq", "selfassentry"
                , "selfassentry.selfassresvalue"
                , "selfassentry.selfassresvalue0"
                , "selfassentry.selfassresvalue1"
        ));
        e.setFieldKeys(fieldKeys);
    }

}
