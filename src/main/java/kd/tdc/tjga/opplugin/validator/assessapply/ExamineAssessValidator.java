package kd.tdc.tjga.opplugin.validator.assessapply;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.service.config.IReviewFormDomainService;
import kd.tdc.tjga.common.enums.JudgeEvalWayEnum;

public class ExamineAssessValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        // The prefix is set before any message is added, so every error in this run is tagged with
        // assessapply.billno.
        validateContext.setValidatePrefix("assessapply.billno");
        String operateKey = this.getOperateKey();
        if (HRStringUtils.equals(operateKey, "submit")) {
            for(ExtendedDataEntity dataEntity : this.getDataEntities()){
                validateMulFields(dataEntity);
            }
        }
    }
    /**
     * 多字段校验
     * @param dataEntity 数据实体
     */
    private void validateMulFields(ExtendedDataEntity dataEntity){
        // With no option value or an empty one, validation stops silently and not even the
        // assessment result is checked.
        String fieldsResultMaps = getOption().getVariableValue("fieldsResultMaps", null);
        if (HRStringUtils.isEmpty(fieldsResultMaps)) {
            return;
        }

        // The same option payload is parsed again for each data entity, so every bill in a batch
        // is checked against the same single set of results.
        Map<String, Object> optionParamsMaps = (Map<String, Object>) SerializationUtils.fromJsonString(fieldsResultMaps, Map.class);
        String judgeEvalWay = (String) optionParamsMaps.get("judgeevalway");

        // 按评定项评价
        if (HRStringUtils.equals(judgeEvalWay, JudgeEvalWayEnum.EVALUATION_ITEM_GENERAL.getValue())) {
            Long reviewformId = (Long) optionParamsMaps.get("reviewformv.id");
            // An empty select-field string is passed; reviewtype, rangelow and rangehigh are read
            // from the returned object below.
            DynamicObject reviewformDy = IReviewFormDomainService.getInstance().queryReviewFormById("", reviewformId);
            List<Map<String, Object>> capItemViewResultMapLists = (List<Map<String, Object>>) optionParamsMaps.get("capItemViewResultMapLists");
            String reviewType = reviewformDy.getString("reviewtype");
            for (Map<String,Object> capItemViewResultMap : capItemViewResultMapLists){
                String resultTip;
                // A rank name counts only if it is non-empty and not all whitespace after
                // String.valueOf and trim; otherwise the shorter prompt naming just the item is
                // used.
                if(!StringUtils.isEmpty(capItemViewResultMap.get("caprankName")) && !StringUtils.isEmpty(String.valueOf(capItemViewResultMap.get("caprankName")).trim())){
                    resultTip = String.format(ResManager.loadKDString("请对“%1$s-%2$s”进行评价。", "ExamineAssessValidator_3", "tdc-tjga-opplugin", new Object[0]), capItemViewResultMap.get("capItemName"), capItemViewResultMap.get("caprankName"));
                } else {
                    resultTip = String.format(ResManager.loadKDString("请对“%1$s”进行评价。", "ExamineAssessValidator_0", "tdc-tjga-opplugin", new Object[0]), capItemViewResultMap.get("capItemName"));
                }
                switch (reviewType){
                    // 单选
                    case "10":
                        String radioGroupValue = (String) capItemViewResultMap.get("option");
                        if (HRStringUtils.isEmpty(radioGroupValue)){
                            addErrorMessage(dataEntity, resultTip);
                        }
                        break;
                    // 分值
                    case "20":
                        BigDecimal low = reviewformDy.getBigDecimal("rangelow");
                        BigDecimal high = reviewformDy.getBigDecimal("rangehigh");
                        // A missing score adds only the ordinary prompt and skips the range test.
                        if (Objects.isNull(capItemViewResultMap.get("score"))){
                            addErrorMessage(dataEntity, resultTip);
                            break;
                        }
                        // The score is rebuilt from its string form, so a JSON number such as
                        // Integer 85 or Double 85.5 becomes a BigDecimal.
                        BigDecimal score = new BigDecimal(capItemViewResultMap.get("score") + "");
                        // Bounds are inclusive: with a range of 1 to 10, a score of 10 passes
                        // while 10.5 adds a fatal error.
                        if (score.compareTo(low) < 0 || score.compareTo(high) > 0) {
                            String msgFormat = ResManager.loadKDString("%1$s-%2$s的分值不可超过分值区间。", "ExamineAssessValidator_2", "tdc-tjga-opplugin", new Object[0]);
                            String errorInfo = String.format(Locale.ROOT, msgFormat, capItemViewResultMap.get("capItemName"), capItemViewResultMap.get("caprankName"));
                            addFatalErrorMessage(dataEntity, errorInfo);
                        }
                        break;
                    // 星级
                    case "30":
                    case "40":
                        // ranknum is converted via toString whatever its runtime type; a null or
                        // zero count means no star rating was given.
                        Integer starNum = Objects.isNull(capItemViewResultMap.get("ranknum")) ? null : Integer.valueOf(capItemViewResultMap.get("ranknum").toString());
                        if(Objects.isNull(starNum) || starNum == 0){
                            addErrorMessage(dataEntity, resultTip);
                        }
                        break;
                    // Any other review type adds no check for the item.
                    default:
                        break;
                }
            }
        }
        // 评议结果
        String assessResult = (String) optionParamsMaps.get("assessResult");
        if(HRStringUtils.isEmpty(assessResult)){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("请填写“评议结果”。", "ExamineAssessValidator_1", "tdc-tjga-opplugin", new Object[0]));
        }
    }
}
