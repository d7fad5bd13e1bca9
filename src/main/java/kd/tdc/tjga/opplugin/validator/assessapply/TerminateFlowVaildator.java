/*
 * Blocks the terminate_list operation on assessment application rows that cannot be terminated. A
 * row passes only while its assessment status is pending submission or processing. Even then, it
 * is rejected when it sits at the result-approval node with approval status code "20", and that
 * error names its bill number. Each row gets at most one message.
 */
package kd.tdc.tjga.opplugin.validator.assessapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * 终止流程校验器
 */
public class TerminateFlowVaildator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        // Any other operation key skips these row checks, so only the base validator's own checks
        // apply.
        if (HRStringUtils.equals(getOperateKey(), "terminate_list")) {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {
                DynamicObject dy = dataEntity.getDataEntity();
                if (!HRStringUtils.equals(dy.getString("assessstatus"), AssessStatusEnum.PROCESSING.getValue())
                        && !HRStringUtils.equals(dy.getString("assessstatus"), AssessStatusEnum.WAITAPPLY.getValue())) {
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("仅可终止评定状态为“待申报/流程中”的数据。",
                                    "TerminateFlowVaildator_0",
                                    "tdc-tjga-opplugin"));
                } else {
                    String assessNode = dy.getString("assessnode");// 评定节点
                    String approvalStatus = dy.getString("approvalstatus");// 审批状态
                    // The constants sit on the left of equals, so a null node or null approval
                    // status fails the match instead of throwing.
                    if (AssessNodeEnum.RESULT_APPROVAL.getValue().equals(assessNode) && "20".equals(approvalStatus)) {
                        addFatalErrorMessage(dataEntity,
                                String.format(
                                        ResManager.loadKDString("“%1$s”已在审批中，不可终止。",
                                                "TerminateFlowVaildator_1", "tdc-tjga-opplugin"),
                                        dy.getString("billno")));
                    }
                }
            }
        }
    }
}
