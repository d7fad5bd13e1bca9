/*
 * Terminates approval forms. Inside the transaction it loads the applications linked to the
 * selected approval forms and clears the assessment node. It marks each assessment completed, sets
 * the assessment result to "30" and sets approval status to "20". It saves the applications and
 * then syncs the record service with their ids. After the transaction it reloads the same
 * applications by approval id and batch-consents the tasks of their activity instances, with no
 * reassignment to the current user.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tdcs.bussiness.actv.ActvGenerateExtService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * @description: 审批终止
 */
public class ApprovalTerminalOp extends HRDataBaseOp {
    private static final InitApprovalApplicationService initApprovalApplicationService = ServiceFactory.getService(InitApprovalApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        DynamicObject[] applyDatas = initApprovalApplicationService.getApplyDatasByApproval(approvalIds);
        // 清空评估节点，更新申请单的评估状态、评估结果与审批状态
        for (DynamicObject applyData : applyDatas) {
            applyData.set("assessnode", null);
            applyData.set("assessstatus", AssessStatusEnum.COMPLETED.getValue());
            // A fixed "30" is written here instead of the application's stored resolution. This is
            // the step that differs from the one-click audit.
            applyData.set("assessresult", "30");
            applyData.set("approvalstatus", "20");
        }
        initApprovalApplicationService.updateApplyDatas(applyDatas);

        TJGARecordService tjgaRecordService = ServiceFactory.getService(TJGARecordService.class);
        List<Long> applyIdList = Arrays.stream(applyDatas).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // Runs after updateApplyDatas, with the ids of the records just saved.
        tjgaRecordService.sync(applyIdList);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        // Applications are queried again from the operation's approval ids instead of being
        // carried over from the transaction step.
        DynamicObject[] applyDatas = initApprovalApplicationService.getApplyDatasByApproval(approvalIds);
        List<Long> instanceIds = Arrays.stream(applyDatas).map(data -> data.getLong("instanceid")).collect(Collectors.toList());

        // As in the one-click audit, the second argument is null.
        ActvGenerateExtService.batchConsentTask(instanceIds, null);
    }
}
