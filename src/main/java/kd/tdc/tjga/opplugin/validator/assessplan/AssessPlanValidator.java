/*
 * Checks assessment plan rows against their plan status code before the terminate, delete or
 * end-plan operations run. validate dispatches on the operation key to one of three loops. Each
 * loop reads planstatus from every selected row and adds an error to any row whose code differs
 * from the one that operation allows; rows themselves are not modified. Terminate and end-plan
 * both require code "1", and delete requires code "0".
 */
package kd.tdc.tjga.opplugin.validator.assessplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 评定计划校验器
 */
public class AssessPlanValidator extends HRDataBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(AssessPlanValidator.class);

    @Override
    public void validate() {
        super.validate();
        String operateKey = getOperateKey();
        // Switching on a String dereferences it, so a null operation key would throw
        // NullPointerException here; keys other than the three listed add no checks of their own.
        switch (operateKey) {
            // 终止
            case "terminate":
                validateTerminate();
                break;
            // 删除
            case "delete":
                validateDelete();
                break;
            // 结束计划
            case "endplan":
                validateEndPlan();
                break;
            default:
                break;
        }
    }

    /**
     * 验证--终止
     */
    private void validateTerminate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Each selected row is checked on its own, so a batch with mixed statuses gets one error
        // per offending row and none for the rest.
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String planStatus = dataEntity.getString("planstatus");
            // 只允许终止计划状态为进行中的数据
            if (!HRStringUtils.equals(planStatus, "1")) {
                // Unlike most validators here, these checks use addErrorMessage rather than
                // addFatalErrorMessage.
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("仅可终止计划状态为“进行中”的数据。",
                        "AssessPlanValidator_3", "tdc-tjga-opplugin"));
            }
        }
    }

    /**
     * 验证--删除
     */
    private void validateDelete() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String planStatus = dataEntity.getString("planstatus");
            // 只允许删除计划状态为暂存的数据
            if (!HRStringUtils.equals(planStatus, "0")) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("仅可删除计划状态为“暂存”的数据。",
                        "AssessPlanValidator_4", "tdc-tjga-opplugin"));
            }
        }
    }

    /**
     * 验证--结束计划
     */
    private void validateEndPlan() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String planStatus = dataEntity.getString("planstatus");
            // 只允许结束计划状态为进行中的数据
            if (!HRStringUtils.equals(planStatus, "1")) {
                addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("仅允许结束计划状态为“进行中”的数据。", "AssessPlanValidator_5",
                                "tdc-tjga-opplugin"));
            }
        }
    }

}
