/*
 * Records one examiner's result on a job assessment application when the submit operation runs.
 * The form passes its results as a JSON string in the option variable fieldsResultMaps. The
 * transaction hook parses that string, loads the linked application bill and picks the evaluation
 * entry that belongs to the submitting person. It writes that entry's status, time, result and
 * overall comment, and for item-based evaluation it rebuilds the sub-entries from the item
 * results. After saving the application bill, it marks the examine record itself as examined and
 * sets the handler and handle time.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.service.config.IReviewFormDomainService;
import kd.tdc.tjga.common.enums.ExamStatusEnum;
import kd.tdc.tjga.common.enums.JudgeEvalWayEnum;
import kd.tdc.tjga.opplugin.validator.assessapply.ExamineAssessValidator;

public class ExamineAssessOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new ExamineAssessValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        String operationKey = args.getOperationKey();
        // Only the submit key triggers the write-back; any other key bound to this plugin gets
        // just the base behaviour.
        if(HRStringUtils.equals(operationKey,"submit")){
            String fieldsResultMaps = getOption().getVariableValue("fieldsResultMaps",null);
            // Without the option variable there is nothing to record, so both bills are left
            // unchanged.
            if(HRStringUtils.isEmpty(fieldsResultMaps)){
                return;
            }
            Map<String,Object> optionParamsMaps = (Map<String,Object>) SerializationUtils.fromJsonString(fieldsResultMaps,Map.class);
            // Only the first data entity is processed, so this expects one examine record per
            // operation.
            DynamicObject examineAssessDy = args.getDataEntities()[0];
            // The application bill is loaded separately by the id of the assessapply reference, so
            // the entry edits below go to that bill, not to the examine record.
            DynamicObject applyBillDy = ApplyBillRepository.queryApplyBillById("",examineAssessDy.getDynamicObject("assessapply").getLong("id"));
            // 检索当前用户应审核的单据条目
            DynamicObjectCollection jobExamEntryDyCol = applyBillDy.getDynamicObjectCollection("reviewevaluateentry");
            // The map value is an Object, and appending an empty string turns it into text before
            // parsing. For example, 1001 becomes "1001" and then 1001. A missing key gives "null"
            // and a NumberFormatException.
            long resoerId = Long.parseLong(optionParamsMaps.get("resoer.id") + "");
            // 判断当前人员是否属于考核人员
            List<DynamicObject> jobExamEntryDyLists = jobExamEntryDyCol.stream().filter(jobExamEntryDy -> jobExamEntryDy.getLong("personid.id") == resoerId || jobExamEntryDy.getLong("exammem.id") == resoerId || jobExamEntryDy.getLong("examsysuser.id") == resoerId).collect(Collectors.toList());
            // If the submitter matches no entry, nothing is saved and the examine record keeps its
            // status.
            if(CollectionUtils.isEmpty(jobExamEntryDyLists)){
                return;
            }
            // When several entries match, only the first in entry order is updated.
            DynamicObject jobExamEntryDy = jobExamEntryDyLists.get(0);
            jobExamEntryDy.set("examstatus",ExamStatusEnum.ALREADY_EXAM.getValue());// 当前用户的考核状态
            jobExamEntryDy.set("endtime",new Date());// 考核完成时间
            String assessResult = (String) optionParamsMaps.get("assessResult");// 考核结果
            jobExamEntryDy.set("examres",assessResult);// 当前用户的考核结果
            String opinion = (String) optionParamsMaps.get("opinion");// 总体评语
            jobExamEntryDy.set("examoverall",opinion);// 总体评语
            String judgeEvalWay = (String) optionParamsMaps.get("judgeevalway");// 判定评估方式
            // Sub-entries are rebuilt only for the item-general evaluation way; for any other way
            // the existing sub-entries stay as they are.
            if(HRStringUtils.equals(judgeEvalWay, JudgeEvalWayEnum.EVALUATION_ITEM_GENERAL.getValue())){
                DynamicObjectCollection reviewEvaluateSubEntryDyCol = jobExamEntryDy.getDynamicObjectCollection("reviewevaluatesubentry");// 评估子分录
                // Clearing first makes this a replacement, so a repeated submit leaves exactly one
                // sub-entry per item result instead of duplicates.
                reviewEvaluateSubEntryDyCol.clear();
                DynamicObjectType reviewEvaluateSubEntryDyType = reviewEvaluateSubEntryDyCol.getDynamicObjectType();
                List<Map<String,Object>> capItemViewResultMapLists = (List<Map<String,Object>>) optionParamsMaps.get("capItemViewResultMapLists");
                // The map value must already be a Long for this cast to succeed; otherwise a
                // ClassCastException aborts the transaction.
                Long reviewformId = (Long) optionParamsMaps.get("reviewformv.id");
                DynamicObject reviewformDy = IReviewFormDomainService.getInstance().queryReviewFormById("",reviewformId);
                // The review form's type decides which result column each new sub-entry receives.
                String reviewType = reviewformDy.getString("reviewtype");// 评估方式
                for (int i = 0; i < capItemViewResultMapLists.size(); i++) {
                    Map<String,Object> capItemViewResultMap = capItemViewResultMapLists.get(i);
                    // 填充评估子分录
                    DynamicObject dy = new DynamicObject(reviewEvaluateSubEntryDyType);
                    dy.set("seq",capItemViewResultMap.get("seq"));
                    dy.set("capgroupvid",capItemViewResultMap.get("capgroupvid"));
                    dy.set("capitemvid", capItemViewResultMap.get("capitemvid"));
                    dy.set("caprankvid", capItemViewResultMap.get("caprankvid"));
                    // Type 10 fills option and 20 fills score. Type 30 falls through and shares
                    // the ranknum branch with 40. Any other type stores only the group, item and
                    // rank identifiers.
                    switch (reviewType){
                        case "10":
                            dy.set("option",capItemViewResultMap.get("option"));
                            break;
                        // 分数制
                        case "20":
                            dy.set("score", capItemViewResultMap.get("score"));
                            break;
                        case "30":
                        // 排序制
                        case "40":
                            dy.set("ranknum",capItemViewResultMap.get("ranknum"));
                            break;
                        default:
                            break;
                    }
                    reviewEvaluateSubEntryDyCol.add(dy);
                }
            }
            // 保存单据
            ApplyBillRepository.saveOne(applyBillDy);
            examineAssessDy.set("examinestatus",ExamStatusEnum.ALREADY_EXAM.getValue());// 考核状态
            examineAssessDy.set("reallyexamres",assessResult);// 实际考核结果
            // The handler is the logged-in user, not the examiner id taken from the option map.
            examineAssessDy.set("handler_id", RequestContext.get().getCurrUserId());// 处理人
            examineAssessDy.set("handletime",new Date());// 处理时间
        }
    }
}
