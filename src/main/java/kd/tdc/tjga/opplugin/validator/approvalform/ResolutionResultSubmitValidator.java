package kd.tdc.tjga.opplugin.validator.approvalform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class ResolutionResultSubmitValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        for(ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            if(HRStringUtils.isEmpty(dy.getString("reason"))) {
                // Records a plain error through addErrorMessage rather than a fatal one.
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“决议结果”。", "ResolutionResultSubmitValidator_0", "tdc-tjga-opplugin", new Object[0]));
            }
        }
    }
}
