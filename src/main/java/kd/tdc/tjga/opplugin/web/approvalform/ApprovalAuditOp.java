/*
 * Approves approval forms in one step. Inside the transaction it loads the applications linked to
 * the selected approval forms and marks each assessment completed. It copies each stored
 * resolution into the assessment result and sets approval status "20". It then saves the
 * applications and syncs the record service with their ids. After the transaction it reloads the
 * same applications by approval id and assigns each activity instance, and each workflow process
 * that exists, to the current user. Last, it batch-consents the tasks of all those instances.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tdcs.bussiness.actv.ActvGenerateExtService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.resultapproval.InitApprovalApplicationService;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

/**
 * @description: 审批（一键通过）
 */
public class ApprovalAuditOp extends HRDataBaseOp {
    /**
     * Resolved once when the class loads and shared by both phases.
     */
    private static final InitApprovalApplicationService initApprovalApplicationService = ServiceFactory.getService(InitApprovalApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        DynamicObject[] applyDatas = initApprovalApplicationService.getApplyDatasByApproval(approvalIds);
        // 将决议结果写入申请单评估结果，并更新评估状态与审批状态
        for (DynamicObject applyData : applyDatas) {
            applyData.set("assessnode", null);
            applyData.set("assessstatus", AssessStatusEnum.COMPLETED.getValue());
            // resoluteres is read from the same application, so the resolution already stored
            // there becomes its assessment result.
            applyData.set("assessresult", applyData.getString("resoluteres"));
            applyData.set("approvalstatus", "20");
        }
        // The changes above stay in memory until this call saves them. The sync below then uses
        // the ids of these same records.
        initApprovalApplicationService.updateApplyDatas(applyDatas);

        TJGARecordService tjgaRecordService = ServiceFactory.getService(TJGARecordService.class);
        List<Long> applyIdList = Arrays.stream(applyDatas).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        tjgaRecordService.sync(applyIdList);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> approvalIds = Arrays.stream(dataEntities).map(data -> data.getLong("id")).collect(Collectors.toList());
        DynamicObject[] applyDatas = initApprovalApplicationService.getApplyDatasByApproval(approvalIds);
        // Instance ids are gathered here for the final batch consent. The loop also reads each
        // instanceid again for task assignment.
        List<Long> instanceIds = Arrays.stream(applyDatas).map(data -> data.getLong("instanceid")).collect(Collectors.toList());
        final Long currSysUserId = RequestContext.get().getCurrUserId();
        Arrays.stream(applyDatas).forEach(dyn -> {
            long applyId = dyn.getLong("id");
            long instanceId = dyn.getLong("instanceid");
            // The application id, as a string, is the workflow business key. A null result means
            // no process, and then only the activity task is reassigned.
            Long processInstanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(String.valueOf(applyId));
            // Calls assignTask on the hrcs IHRCSActivityService with the instance id, a
            // one-element list holding the current user, and null.
            HRMServiceHelper.invokeHRMPService("hrcs"
                    , "IHRCSActivityService", "assignTask", new Object[]{instanceId, Collections.singletonList(currSysUserId), null});
            if (processInstanceId != null) {
                WorkflowServiceHelper.updateParticipant(processInstanceId, Collections.singletonList(currSysUserId));
            }
        });

        // Runs after the loop, so every instance has been assigned to the current user before its
        // task is consented.
        ActvGenerateExtService.batchConsentTask(instanceIds, null);
    }

}
