package kd.tdc.tjga.opplugin.validator.approvalform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.application.approval.IApprovalManageAppService;

public class ApprovalManagePageValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        IApprovalManageAppService approvalManageAppService = IApprovalManageAppService.getInstance();
        if (HRStringUtils.equals(this.getOperateKey(), "delete") || HRStringUtils.equals(this.getOperateKey(), "unsubmit")) {
            for(ExtendedDataEntity dataEntity : this.getDataEntities()) {
                DynamicObject approvalDy = dataEntity.getDataEntity();
                // The lookup pairs the tjga_resultapproval entity key with each bill's id; a true
                // result adds a fatal error for that bill only.
                if(approvalManageAppService.isOpenDetailPage("tjga_resultapproval", approvalDy.getLong("id"))) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当前单据已在其他页签中打开，如需继续操作，请关闭单据后重试。", "ApprovalManagePageValidator_0", "tdc-tjga-opplugin", new Object[0]));
                }
            }
        }
    }
}
