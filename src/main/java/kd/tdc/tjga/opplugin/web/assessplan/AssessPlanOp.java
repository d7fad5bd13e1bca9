/*
 * Hooks into the platform's operation lifecycle for assessment plans, and the operation key picks
 * the branch taken at each step. onAddValidators decides whether AssessPlanValidator runs, and
 * onPreparePropertys loads the fields the later hooks read and write. Before the transaction, the
 * hook cancels the operation or hands off to a confirm-form service, and for "start" it rebinds
 * each plan's entries to source versions. Inside the transaction, status fields are written and
 * the terminate or end domain calls are made. After it, "start" syncs each plan, "terminate"
 * abandons running workflows of linked application bills, and "endplan" syncs the bills that
 * passed.
 */
package kd.tdc.tjga.opplugin.web.assessplan;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.exception.WFEngineException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.service.tjgarecord.TJGARecordService;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.service.assessplan.IAssessPlanDomainService;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanBatchConfirmFormService;
import kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanBatchDeleteConfirmFormService;
import kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanBatchEndConfirmFormService;
import kd.tdc.tjga.business.domain.service.impl.assessplan.AssessPlanDomainService;
import kd.tdc.tjga.business.task.EvalPersonListService;
import kd.tdc.tjga.common.enums.AssessResultEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.opplugin.validator.assessplan.AssessPlanValidator;

public class AssessPlanOp extends HRDataBaseOp {

    /**
     * The logger is created for AssessPlanDomainService, so entries logged here appear under that
     * class's name and not under AssessPlanOp.
     */
    private static final Log LOGGER = LogFactory.getLog(AssessPlanDomainService.class);
    /**
     * The three services are fetched once when the class loads and are shared by every instance of
     * this plugin.
     */
    private static final AssessPlanBatchConfirmFormService ASSESS_PLAN_BATCH_CONFIRM_FORM_SERVICE = ServiceFactory.getService(AssessPlanBatchConfirmFormService.class);
    private static final AssessPlanBatchDeleteConfirmFormService ASSESS_PLAN_BATCH_DELETE_CONFIRM_FORM_SERVICE = ServiceFactory.getService(AssessPlanBatchDeleteConfirmFormService.class);
    private static final AssessPlanBatchEndConfirmFormService ASSESS_PLAN_END_SERVICE =
        ServiceFactory.getService(AssessPlanBatchEndConfirmFormService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);

        // The operate variable comes from the operation option, not from args, so the caller must
        // set it to choose the validator rule below.
        String operate = this.getOption().getVariableValue("operate", null);

        // 保存和开始校验截至倒计时日期
        if (!HRStringUtils.equals(operate, "save")
            && !HRStringUtils.equals(operate, "start")) {// 非保存和开始
            // Every operation except save and start gets the validator with no condition.
            args.addValidator(new AssessPlanValidator());
        } else {
            // For save and start, the validator is added when any entity has a deadline set.
            if (Arrays.stream(args.getDataEntities()).anyMatch(dy -> dy.get("deadline") != null)) {
                args.addValidator(new AssessPlanValidator());// 设置了截至倒计时日期
            }
        }
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // The added keys cover the fields this plugin reads or writes: deadline in
        // onAddValidators, basedon and the two entry collections in setVersionId, and planstatus
        // and terminatereason in beginOperationTransaction.
        fieldKeys.addAll(
            Lists.newArrayList("planstatus", "deadline", "effecttime", "enddate", "terminatereason", "assessrangeentry",
                "assmataentry", "applynum", "passnum", "passrate", "basedon"));
        args.setFieldKeys(fieldKeys);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        super.beforeExecuteOperationTransaction(args);
        OperateOption option = this.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        // Setting cancel does not return early, so the operation-key branches below still run even
        // when isopcancel is "1".
        if (HRStringUtils.equals(isOpCancel, "1")) {// 校验取消
            args.setCancel(true);
        }
        String operationKey = args.getOperationKey();
        if (HRStringUtils.equals(operationKey, "terminate")) {
            // The confirm-form service receives both args and this plugin. What it changes on args
            // is decided inside the service.
            ASSESS_PLAN_BATCH_CONFIRM_FORM_SERVICE.cancelOpBeforeExecuteOperationTransaction(args, this);
        } else if (HRStringUtils.equals(operationKey, "delete")) {
            ASSESS_PLAN_BATCH_DELETE_CONFIRM_FORM_SERVICE.cancelOpBeforeExecuteOperationTransaction(args, this);
        } else if (HRStringUtils.equals(operationKey, "start")) {
            // Every data entity in the batch is moved to the latest versions.
            for (DynamicObject dataEntity : args.getDataEntities()) {
                setVersionId(dataEntity);
            }
        } else if (HRStringUtils.equals(operationKey, "endplan")) {
            ASSESS_PLAN_END_SERVICE.cancelOpBeforeExecuteOperationTransaction(args, this);
        }
    }

    /**
     * 设置分录数据的最新版本
     */
    private void setVersionId(DynamicObject dataEntity) {
        String basedOn = dataEntity.getString("basedon");
        DynamicObjectCollection jobHREntryDyCol = dataEntity.getDynamicObjectCollection("assessrangeentry");
        // The map keys are current rank-standard ids and its values are their source version ids.
        // Only the values are used, as the id list for the version query.
        Map<Long, Long> rankStandardCurIdToSourceVidMaps = new HashMap<>(jobHREntryDyCol.size());

        jobHREntryDyCol.forEach(jobHREntryDy -> {
            DynamicObject rankStandardDy = jobHREntryDy.getDynamicObject("rankstandardid");
            if (HRObjectUtils.isEmpty(rankStandardDy)) {
                // An entry with no rank standard is left as it is and adds nothing to the query.
                return;
            }
            // The reference and its _id field are both set to the source version id. For example,
            // an entry pointing at standard 101 whose sourcevid is 100 now points at 100, and the
            // map gains 101→100.
            jobHREntryDy.set("rankstandardid", rankStandardDy.getLong("sourcevid"));
            jobHREntryDy.set("rankstandardid_id", rankStandardDy.getLong("sourcevid"));
            rankStandardCurIdToSourceVidMaps.put(rankStandardDy.getLong("id"), rankStandardDy.getLong("sourcevid"));
        });
        // 按源版本id查询职级标准
        DynamicObject[] rankStandardVersionDys = IRankStandardDomainService.getInstance()
            .queryRankStandards("", new QFilter[]{new QFilter("id", "in", rankStandardCurIdToSourceVidMaps.values())});
        // k:版本id,v：版本信息
        Map<Long, DynamicObject> rankStandardVersionIdToDysMaps = Arrays.stream(rankStandardVersionDys)
            .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        // 按序号从版本的分录中取对应的职级/职等
        jobHREntryDyCol.forEach(jobHREntryDy -> {
            // After the first pass, rankstandardid holds the source version id, so this lookup
            // hits the map built from the query result. An entry whose version was not returned
            // keeps its current levels or grades.
            DynamicObject rankStandardVersionDy =
                rankStandardVersionIdToDysMaps.get(jobHREntryDy.getLong("rankstandardid"));
            if (HRObjectUtils.isEmpty(rankStandardVersionDy)) {
                return;
            }
            // rankstdablentry holds the version's rows. Each row carries a joblevel and a
            // jobgrade, and the matching below goes by their seq numbers.
            DynamicObjectCollection rankstdAblEntryDyCol = rankStandardVersionDy.getDynamicObjectCollection("rankstdablentry");
            // Any basedon value other than the LEVEL code goes to the grade branch.
            if (BasedOnEnum.LEVEL.getCode().equals(basedOn)) {// 基于职级
                // The seq number of the current bound is the join key. If the lowest level has seq
                // 3 and the highest has seq 7, the first version rows whose joblevel has seq 3 and
                // seq 7 supply the new objects.
                int lowJobLevelSeq = jobHREntryDy.getDynamicObject("lowestjoblevel").getInt("joblevelseq");
                int highJobLevelSeq = jobHREntryDy.getDynamicObject("highestjoblevel").getInt("joblevelseq");
                DynamicObject lowJobLevelVersion = rankstdAblEntryDyCol.stream()
                    .filter(row -> row.getDynamicObject("joblevel").getInt("joblevelseq") == lowJobLevelSeq)
                    .map(row -> row.getDynamicObject("joblevel")).findFirst().orElse(null);
                DynamicObject highJobLevelVersion = rankstdAblEntryDyCol.stream()
                    .filter(row -> row.getDynamicObject("joblevel").getInt("joblevelseq") == highJobLevelSeq)
                    .map(row -> row.getDynamicObject("joblevel")).findFirst().orElse(null);
                // When no version row has the matching seq, orElse(null) clears the field.
                jobHREntryDy.set("lowestjoblevel", lowJobLevelVersion);
                jobHREntryDy.set("highestjoblevel", highJobLevelVersion);
            } else {// 基于职等
                int lowJobGradeSeq = jobHREntryDy.getDynamicObject("lowestjobgrade").getInt("jobgradeseq");
                int highJobGradeSeq = jobHREntryDy.getDynamicObject("highestjobgrade").getInt("jobgradeseq");
                DynamicObject lowJobGradeVersion = rankstdAblEntryDyCol.stream()
                    .filter(row -> row.getDynamicObject("jobgrade").getInt("jobgradeseq") == lowJobGradeSeq)
                    .map(row -> row.getDynamicObject("jobgrade")).findFirst().orElse(null);
                DynamicObject highJobGradeVersion = rankstdAblEntryDyCol.stream()
                    .filter(row -> row.getDynamicObject("jobgrade").getInt("jobgradeseq") == highJobGradeSeq)
                    .map(row -> row.getDynamicObject("jobgrade")).findFirst().orElse(null);
                // This mirrors the level case, with jobgradeseq used as the key.
                jobHREntryDy.set("lowestjobgrade", lowJobGradeVersion);
                jobHREntryDy.set("highestjobgrade", highJobGradeVersion);
            }
        });

        // 申请资料始终要最新版
        DynamicObjectCollection assMataEntryDyCol = dataEntity.getDynamicObjectCollection("assmataentry");
        // Material entries only need their reference moved to sourcevid. No query follows, because
        // no child data is copied from the version.
        assMataEntryDyCol.forEach(assMataEntryDy -> {
            DynamicObject applyMaterialDy = assMataEntryDy.getDynamicObject("applymaterialid");
            if (HRObjectUtils.isEmpty(applyMaterialDy)) {
                return;
            }
            assMataEntryDy.set("applymaterialid", applyMaterialDy.getLong("sourcevid"));
            assMataEntryDy.set("applymaterialid_id", applyMaterialDy.getLong("sourcevid"));
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        String operationKey = args.getOperationKey();
        if (HRStringUtils.equals(operationKey, "terminate")) {
            // The option variable is read as "terminateReason" in camel case, which is a different
            // key from the entity field "terminatereason".
            String terminateReason = this.operateOption.getVariableValue("terminateReason", null);
            // The reason and planstatus "3" are written only when a reason is supplied. The domain
            // service below is called in both cases, possibly with a null reason.
            if (HRStringUtils.isNotEmpty(terminateReason)) {
                Arrays.stream(args.getDataEntities()).forEach(dy -> {
                    dy.set("terminatereason", terminateReason);
                    dy.set("planstatus", "3");
                });
            }
            IAssessPlanDomainService.getInstance().terminateAssessPlan(args.getDataEntities(), terminateReason);
        } else if (HRStringUtils.equals(operationKey, "endplan")) {
            // The effect time goes to the domain service as the raw option string, with no parsing
            // here.
            String effectTimeStr = this.operateOption.getVariableValue("effecttime", null);
            IAssessPlanDomainService.getInstance().endAssessPlan(args.getDataEntities(), effectTimeStr);
        } else if (HRStringUtils.equals(operationKey, "start")) {
            for (DynamicObject dataEntity : args.getDataEntities()) {
                // Start sets planstatus "1" and status "C" within the transaction hook, after
                // setVersionId has already rebound the entries.
                dataEntity.set("planstatus", "1");
                dataEntity.set("status", "C");
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        String operationKey = args.getOperationKey();
        if (HRStringUtils.equals(operationKey, "start")) {
            // This runs after the transaction, for every started entity.
            for (DynamicObject dy : args.getDataEntities()) {
                EvalPersonListService.dosomethingsSynchPlanStart(dy);
            }
        }
        if (HRStringUtils.equals(operationKey, "terminate")) {
            // Applications in tjga_empapply are found through their assessplan field, matched
            // against the ids of the terminated plans.
            HRBaseServiceHelper applyHelper = new HRBaseServiceHelper("tjga_empapply");
            List<Long> assessPlanIds = Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            QFilter[] qFilters = new QFilter[]{new QFilter("assessplan", "in", assessPlanIds)};
            DynamicObject[] applyBills = applyHelper.query("id,billno,approvalid", qFilters);
            for (DynamicObject applyBill : applyBills) {
                try {
                    // The bill's own workflow and the workflow of its approval record are checked
                    // and abandoned separately, each keyed by its id as a string.
                    if (WorkflowServiceHelper.inProcess(applyBill.getString("id"))) {
                        WorkflowServiceHelper.abandonByBusienssKey(applyBill.getString("id"));
                    }
                    DynamicObject approval = applyBill.getDynamicObject("approvalid");
                    // A bill with no approval record only has its own workflow handled.
                    if (!HRObjectUtils.isEmpty(approval)
                        && WorkflowServiceHelper.inProcess(approval.getString("id"))) {
                        WorkflowServiceHelper.abandonByBusienssKey(approval.getString("id"));
                    }
                } catch (WFEngineException e) {
                    // The two {} placeholders take the bill number and the exception message.
                    LOGGER.error(ResManager.loadKDString("AssessPlanDomainService.handlerFLow:计划终止失败:申报单编码：{},{}",
                        "AssessPlanOp_1", "tdc-tjga-opplugin"), applyBill.getString("billno"), e.getMessage());
                    String showMsg = ResManager.loadKDString("计划终止失败，{0}。", "AssessPlanOp_0", "tdc-tjga-opplugin",
                        new Object[]{e.getMessage()});
                    throw new KDBizException(showMsg);
                }
            }

        } else if (HRStringUtils.equals(operationKey, "endplan")) {
            // For endplan, the query keeps bills of the ended plans that match all three filters:
            // the plan ids, completed assessment status and a pass result.
            List<Long> assessPlanIds = Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("id")).collect(Collectors.toList());//获取考评计划Ids
            QFilter planIdQFilter = new QFilter("assessplan", "in", assessPlanIds);
            QFilter assessStatus = new QFilter("assessstatus", "=", AssessStatusEnum.COMPLETED.getValue());
            QFilter assessRes = new QFilter("assessresult", "=", AssessResultEnum.PASS.getValue());
            QFilter[] qFilters = {planIdQFilter, assessStatus, assessRes};
            DynamicObject[] applyBills = ApplyBillRepository.queryApplyBillByFilters("id", qFilters);
            List<Long> applyBillIds = Arrays.stream(applyBills).map(applyBill -> applyBill.getLong("id")).collect(Collectors.toList());//获取申请单ID
            // The sync service is fetched and called only when at least one passing bill exists,
            // with all their ids in one call.
            if (!CollectionUtils.isEmpty(applyBillIds)) {//获取审批结果为“通过”的申请单，若有则进行任职变动同步
                TJGARecordService tjgaRecordService = ServiceFactory.getService(TJGARecordService.class);
                tjgaRecordService.sync(applyBillIds);//任职变动信息同步
            }
        }
    }

}
