package kd.tdc.tjga.opplugin.validator.assessapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.application.approval.IApprovalManageAppService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

public class ApplyUnsubmitVaildator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        if (!HRStringUtils.equals(this.getOperateKey(), "unsubmit")) {
            return;
        }
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject applyBill = dataEntity.getDataEntity();
            String assessStatus = applyBill.getString("assessstatus");

            // 仅考核状态为“处理中”的单据可以撤销，且单据没有评议记录，且复核未开始
            boolean allowUnSubmit = true;
            if (!AssessStatusEnum.PROCESSING.getValue().equals(assessStatus)) {
                allowUnSubmit = false;
            } else {
                String recheckStatus = applyBill.getString("recheckstatus");
                DynamicObjectCollection reEvlEntries = applyBill.getDynamicObjectCollection("reviewevaluateentry");
                if (!CollectionUtils.isEmpty(reEvlEntries) || "20".equals(recheckStatus) || "30".equals(recheckStatus)) {
                    allowUnSubmit = false;
                }
            }
            Long pkId = applyBill.getLong("id");
            // The open-page check takes precedence: a bill that is both open and not processing
            // gets only the page message, so each bill receives at most one error.
            if (IApprovalManageAppService.getInstance().isOpenDetailPage("tjga_empapply",pkId)) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("当前单据已在其他页签中打开，如需继续操作，请关闭单据后重试。"
                                , "ApplyUnsubmitVaildator_1"
                                , "tdc-tjga-opplugin",
                                new Object[0]));
            } else if (!allowUnSubmit) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("只可撤销流程中且未开始处理活动的单据。", "ApplyUnsubmitVaildator_0",
                                "tdc-tjga-opplugin",
                                new Object[0]));
            }
        }
    }

}
