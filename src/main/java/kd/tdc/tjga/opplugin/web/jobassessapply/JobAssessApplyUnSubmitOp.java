/*
 * Withdraws submitted job assessment applications back to the employee-application node. After its
 * validator passes, the transaction hook resets each bill's status and clears the state of
 * whichever node the bill had reached. It also blanks the submitter and submit time, saves all
 * bills, and then deletes the exam arrangements of bills that were at the review-arrangement node.
 * Field preparation loads every field the hook reads or writes.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.arrange.ExamArrangeApplicationService;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.common.constants.JobAssessApplyConstants;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.opplugin.validator.assessapply.ApplyUnsubmitVaildator;

/**
 * 撤销提交
 */

public class JobAssessApplyUnSubmitOp extends HRDataBaseOp implements HRBaseConstants, JobAssessApplyConstants {
    /**
     * Shared service used only to delete the exam arrangements of withdrawn bills.
     */
    private static final ExamArrangeApplicationService EXAM_ARRANGE_APPLICATION_SERVICE = ServiceFactory.getService(ExamArrangeApplicationService.class);
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ApplyUnsubmitVaildator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billno");
        fieldKeys.add("assessstatus");
        fieldKeys.add("assessresult");
        fieldKeys.add("assessnode");
        fieldKeys.add("recheckstatus");
        fieldKeys.add("examarrangestatus");
        fieldKeys.add("reviewevaluateentry");
        fieldKeys.add("submiter");
        fieldKeys.add("submittime");
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        // Only the unsubmit key does the work; any other key bound here leaves the bills
        // unchanged.
        if (StringUtils.equals(operationKey,"unsubmit")) {
            DynamicObject[] dataEntities = args.getDataEntities();
            // Collects the ids of bills whose arrangements must be removed; the batch length is an
            // upper bound for its size.
            List<Long> arrangeApplyBillIds = new ArrayList<>(dataEntities.length);
            for (DynamicObject dataEntity : dataEntities) {
                // 1、当前申报单据考核状态 待申请
                dataEntity.set("assessstatus", AssessStatusEnum.WAITAPPLY.getValue());
                // 2、判断当前所在环节，清理该环节的状态后回退到人员申报环节
                String currAssessNode = dataEntity.getString("assessnode");
                // Bills at data review lose their recheck status. Bills at review arrangement lose
                // their arrangement status and are queued for arrangement deletion. Bills at any
                // other node get only the common reset.
                if(AssessNodeEnum.DATAREVIEW.getValue().equals(currAssessNode)){
                    dataEntity.set("recheckstatus", null);// 将复核状态改成null(空)
                } else if(AssessNodeEnum.REVIEW_ARRANGE.getValue().equals(currAssessNode)){
                    arrangeApplyBillIds.add(dataEntity.getLong("id"));
                    dataEntity.set("examarrangestatus", null);// 将安排状态改成null(空)
                }
                dataEntity.set("assessnode", AssessNodeEnum.EMPAPPLY.getValue());
                // 3、提交时赋的值改成null
                dataEntity.set("submiter", null);// 提交人置空
                dataEntity.set("submittime", null);// 提交时间置空
            }
            // All bills are saved in one call before any arrangement is deleted, and both writes
            // happen inside the operation transaction.
            ApplyBillRepository.save(dataEntities);
            // The delete is skipped when no bill was at review arrangement; for example, a batch
            // of three data-review bills deletes nothing.
            if(arrangeApplyBillIds.size()>0){
                EXAM_ARRANGE_APPLICATION_SERVICE.deleteByApply(arrangeApplyBillIds);
            }
        }
    }
}
