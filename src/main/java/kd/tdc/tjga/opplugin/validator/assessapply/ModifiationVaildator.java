package kd.tdc.tjga.opplugin.validator.assessapply;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.repository.AssessPlanRepository;

public class ModifiationVaildator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        if (HRStringUtils.equals(this.getOperateKey(), "modification")) {
            for(ExtendedDataEntity dataEntity : this.getDataEntities()) {
                DynamicObject applyBill = dataEntity.getDataEntity();
                //申报方案ID
                Long planId = applyBill.getLong("assessplan.id");
                // Reading assessresult from the stored bill means an unsaved value on the page
                // cannot satisfy the check.
                DynamicObject applyBillDb = ApplyBillRepository.queryApplyBillById("assessresult", applyBill.getPkValue());
                DynamicObject assessPlanDb = AssessPlanRepository.queryAssessPlanById("effecttime", planId);
                //申报方案生效日期
                Date effectDate = assessPlanDb.getDate("effecttime");
                // Both dates are truncated to the day so time of day is ignored; a plan effective
                // today already counts as in effect.
                effectDate = HRDateTimeUtils.truncateDate(effectDate);
                Date currDate = HRDateTimeUtils.truncateDate(new Date());
                // The missing-result error takes precedence; the effective-date error is reported
                // only for bills that have a result, and a null effect time never blocks.
                if (HRStringUtils.isEmpty(applyBillDb.getString("assessresult"))) {
                    this.addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("仅可调整已有申报结果的单据。",
                                                    "ModifiationVaildator_0",
                                    "tdc-tjga-opplugin",
                                    new Object[0]));
                }
                //申报结果生效后，不允许进行修改
                else if(null != effectDate && (effectDate.before(currDate) || effectDate.equals(currDate))){
                    this.addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("申报结果已生效，不可修改。",
                                    "ModifiationVaildator_1",
                                    "tdc-tjga-opplugin",
                                    new Object[0]));
                }
            }
        }
    }

}
