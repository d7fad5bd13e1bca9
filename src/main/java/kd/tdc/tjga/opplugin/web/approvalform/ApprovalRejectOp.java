/*
 * Rejects approval forms. Inside the operation transaction it loads the applications linked to the
 * selected approval forms, sets each approval status back to "10", and saves them. Unlike the
 * audit and termination plugins, it leaves the assessment fields unchanged and does not sync the
 * record service.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService;

/**
 * @description: 驳回
 */
public class ApprovalRejectOp extends HRDataBaseOp {
    private static final InitApprovalApplicationService initApprovalApplicationService = ServiceFactory.getService(InitApprovalApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // These are the ids of the approval forms being rejected, and the service resolves the
        // applications linked to them.
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        DynamicObject[] applyDatas = initApprovalApplicationService.getApplyDatasByApproval(approvalIds);
        // 重置申请单审批状态
        for (DynamicObject applyData : applyDatas) {
            applyData.set("approvalstatus", "10");
        }
        initApprovalApplicationService.updateApplyDatas(applyDatas);
    }

}
