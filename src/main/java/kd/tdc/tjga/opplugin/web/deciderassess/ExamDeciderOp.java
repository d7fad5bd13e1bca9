/*
 * Decider-assessment plugin that, on a successful do_submit, copies the decision from the decider
 * record onto its linked assessment application and closes the related work. onPreparePropertys
 * loads the application reference, status, result, decider and schedule fields.
 * beginOperationTransaction then reads them from the first entity, loads the application bill,
 * writes its resolution fields and terminates every review-evaluation entry that has not been
 * examined. The saves run in a fixed order: the decider record, the assessments terminated through
 * ExamAssessApplicationService, the application bill, and last the schedule set to completed.
 */
package kd.tdc.tjga.opplugin.web.deciderassess;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.exam.ExamAssessApplicationService;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.repository.DeciderAssessRepository;
import kd.tdc.tjga.business.domain.repository.ExamArrangeRepository;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.common.enums.examarrange.ExamArrangeStatusEnum;

/**
 * @Description 决策考核插件
 */
public class ExamDeciderOp extends HRDataBaseOp {
    /**
     * The service is resolved once, when the class loads, and is shared by all instances.
     */
    private static final ExamAssessApplicationService EXAM_ASSESS_APPLICATION_SERVICE = ServiceFactory.getService(ExamAssessApplicationService.class);

    private static final String FIELD_ASSESSAPPLY = "assessapply";

    private static final String FIELD_EXAMINESTATUS = "examinestatus";

    private static final String FIELD_DECIDERRESULT = "deciderresult";

    private static final String FIELD_EXAMSCHEDULE = "examschedule";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.addAll(Lists.newArrayList(FIELD_ASSESSAPPLY, FIELD_EXAMINESTATUS, FIELD_DECIDERRESULT, "resoluteresjudge", "resoer", "secuser", FIELD_EXAMSCHEDULE));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        // Any other operation key, or a result that is already unsuccessful, skips every write
        // below.
        if ("do_submit".equals(operationKey) && this.operationResult.isSuccess()) {
            DynamicObject[] dataEntities = args.getDataEntities();
            // Only the first entity is read, so any further entities in the batch get no writes
            // from this method.
            DynamicObject dataEntity = dataEntities[0];
            DynamicObject assessApply = dataEntity.getDynamicObject(FIELD_ASSESSAPPLY);
            // The judgement comes from the operation option as JSON, not from the entity. After
            // deserializing it is cast to String, so the JSON must encode a string: for example
            // "\"pass\"" becomes pass.
            String resoluteResJudgeJson = this.getOption().getVariableValue("resoluteresjudge");
            String resoluteResJudge = (String) SerializationUtils.fromJsonString(resoluteResJudgeJson, Object.class);
            Object resOer = dataEntity.get("resoer");
            DynamicObject deciderUser = dataEntity.getDynamicObject("secuser");
            // The field list names the resolution fields and each entry's examstatus, which are
            // the values written below.
            DynamicObject applyAssess = ApplyBillRepository.queryApplyBillById("resolutestatus,resoluteres,resoluteresjudge,resoluteperson,reviewevaluateentry.examstatus", assessApply.getPkValue());
            Object deciderStatus = dataEntity.get(FIELD_EXAMINESTATUS);
            Object deciderResult = dataEntity.get(FIELD_DECIDERRESULT);
            // The decider's status, result, judgement and decider person are copied onto the
            // application's four resolution fields.
            applyAssess.set("resolutestatus", deciderStatus);
            applyAssess.set("resoluteres", deciderResult);
            applyAssess.set("resoluteresjudge", resoluteResJudge);
            applyAssess.set("resoluteperson", resOer);
            // 未考核的综合考评分录置为已终止
            DynamicObjectCollection reviewEvaluateEntries = applyAssess.getDynamicObjectCollection("reviewevaluateentry");
            for (int i = 0; i < reviewEvaluateEntries.size(); i++) {
                DynamicObject reviewEvaluateEntry = reviewEvaluateEntries.get(i);
                String examStatus = reviewEvaluateEntry.getString("examstatus");
                // The comparison puts the constant first, so an entry whose examstatus is null
                // also counts as not examined. Entries with ALREADY_EXAM keep their status, and
                // all others become ALREADY_TERMINATE.
                if (!ExamStatusEnum.ALREADY_EXAM.getValue().equals(examStatus)) {
                    reviewEvaluateEntry.set("examstatus", ExamStatusEnum.ALREADY_TERMINATE.getValue());
                }
            }
            // terminatedByApply takes a list of application ids, so the single id is wrapped in a
            // list of size one.
            List<Long> applyBillIds = new ArrayList<>(1);
            applyBillIds.add(assessApply.getLong("id"));
            // The decider record is saved before the terminations and the application bill, and
            // all of this runs inside the operation transaction.
            DeciderAssessRepository.saveOne(dataEntity);
            //已经走到决策意见环节的评定，则评定也应该是终止状态
            EXAM_ASSESS_APPLICATION_SERVICE.terminatedByApply(applyBillIds, deciderUser);
            // The application bill, with its copied resolution fields and terminated entries, is
            // saved after terminatedByApply has run.
            ApplyBillRepository.saveOne(applyAssess);

            //将调度单状态修改为已考核
            DynamicObject examScheduleDy = dataEntity.getDynamicObject(FIELD_EXAMSCHEDULE);
            //修改状态为已考核
            examScheduleDy.set("examinestatus", ExamArrangeStatusEnum.COMPLETED.getStatus());
            // The decider record must reference both a schedule and an application, because both
            // references are dereferenced without checks. The schedule is saved on its own through
            // ExamArrangeRepository.
            ExamArrangeRepository.saveOne(examScheduleDy);
        }
    }
}
