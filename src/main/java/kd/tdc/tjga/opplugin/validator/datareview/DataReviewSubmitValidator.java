/*
 * Checks data review rows on submit, but only when the operation runs on the tjga_datareview
 * entity; for any other entity key no row error is added. Each row needs a filled review result
 * and a recheck status still at code "10".
 */
package kd.tdc.tjga.opplugin.validator.datareview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 数据复核-操作校验器-提交
 */
public class DataReviewSubmitValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // The entity key is the same for every row, so this test gives the same answer on each
            // pass of the loop.
            if ("tjga_datareview".equals(this.getEntityKey())) {
                if (HRStringUtils.isEmpty(dy.getString("recheckres"))) {
                    this.addRecheckResEmptyError(dataEntity);
                }

                // The two checks run independently, so one row can receive both errors; only the
                // status error is raised as fatal.
                if (!HRStringUtils.equals("10", dy.getString("recheckstatus"))) {
                    this.addStatusUpdatedError(dataEntity);
                }
            }
        }

    }

    private void addRecheckResEmptyError(ExtendedDataEntity dataEntity) {
        this.addErrorMessage(dataEntity,
                ResManager.loadKDString("请按要求填写“复核结果”。",
                        "DataReviewSubmitValidator_1",
                        "tdc-tjga-opplugin"));
    }

    private void addStatusUpdatedError(ExtendedDataEntity dataEntity) {
        this.addFatalErrorMessage(dataEntity,
                ResManager.loadKDString("操作失败，该单据复核状态已更新，请重新打开页面。",
                        "DataReviewSubmitValidator_2",
                        "tdc-tjga-opplugin"));
    }
}
