package kd.tdc.tjga.opplugin.validator.assessapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class NotificationValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        if (HRStringUtils.equals(this.getOperateKey(), "notification")) {
            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                DynamicObject applyBill = dataEntity.getDataEntity();
                // Unlike ModifiationVaildator, the result is read from the entity passed in, not
                // re-queried from the database.
                String assessResult = applyBill.getString("assessresult");
                if (HRStringUtils.isEmpty(assessResult)) {
                    this.addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("操作失败，仅可向已有申报结果的员工发送通知。",
                                                    "NotificationValidator_0", "tdc-tjga-opplugin", new Object[0]));
                }
            }
        }
    }
}
