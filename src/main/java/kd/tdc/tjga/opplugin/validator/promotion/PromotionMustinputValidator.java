/*
 * Checks the detail rows of each nomination record before the operation goes ahead. A row needs a
 * nominator advice reason when its advice differs from the system's initial advice, unless that
 * initial advice is the "other" type. A filled-in superior job grade or level must also appear in
 * the rank standard of the row's superior job. Rank standards are fetched once per record for all
 * distinct superior job ids. Rows that fail the required-field check get their own fatal error and
 * skip the rank check. Missing grades are gathered per job id in a map shared with
 * validateIsExistRankStand and reported as one fatal message per record.
 */
package kd.tdc.tjga.opplugin.validator.promotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.common.enums.BasedOnEnum;
import kd.tdc.tjga.common.enums.SysProAdviceEnum;
import kd.tdc.tjga.common.util.TjgaObjectUtils;

/**
 * 提名名单必录字段校验器（明细）
 */
public class PromotionMustinputValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject promotionDy = entity.getDataEntity();
            //测评计划设置按职级/职等
            String basedOn = promotionDy.getString("assessplan.basedon");
            // Any basedon value other than the LEVEL code, null included, counts as grade-based,
            // so the grade fields are compared rather than the level fields.
            boolean isBasedOnGrade = !HRStringUtils.equals(basedOn, BasedOnEnum.LEVEL.getCode());
            DynamicObjectCollection entryEntity = promotionDy.getDynamicObjectCollection("entryentity");
            //通过明细所有上级职位集合，获取对应的职级标准集合
            List<Long> supJobIds = entryEntity.stream().filter((entry) -> entry.getLong("supjob.id") != 0).map((entry) -> entry.getLong("supjob.id")).distinct().collect(Collectors.toList());
            // Rows with a supjob id of 0 are left out of this query, so a later lookup for them
            // finds no standard.
            Map<Long, DynamicObject> jobToRankStandardMap = IRankStandardDomainService.getInstance().queryRankStandardByJobIds("", supJobIds);
            //通过明细所有上级职位集合，获取上级职位的集合
            Map<Long, DynamicObject> jobIdToJobDyMap = entryEntity.stream().filter((entry) -> entry.getLong("supjob.id") != 0).collect(Collectors.toMap((entry) -> entry.getLong("supjob.id"), (entry) -> entry.getDynamicObject("supjob"), (k1, k2) -> k2));
            //存放某个职位（key为职位id）下的异常数据（value为职等或职级的name）
            Map<Long, Set<String>> jobToNoExistGradeMap = new HashMap<>();
            // 遍历每个明细，进行非空校验 && 职位对应职级标准数据校验
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entryRow = entryEntity.get(index);
                int seq = entryRow.getInt("seq");
                // Rows with missing fields are reported and skipped, so they never reach the
                // rank-standard check or add to jobToNoExistGradeMap.
                List<String> emptyFields = this.getEmptyFields(entryRow);
                if (!CollectionUtils.isEmpty(emptyFields)) {
                    // The row number shown comes from the row's seq field, not from the loop
                    // index, and several missing labels are joined with "、".
                    this.addFatalErrorMessage(entity, String.format(ResManager.loadKDString("请填写名单第%1$s行：“%2$s”。", "PromotionMustinputValidator_4", "tdc-tjga-opplugin", new Object[0]), seq, String.join("、", emptyFields)));
                    continue;
                }
                validateIsExistRankStand(entryRow, jobToRankStandardMap, jobToNoExistGradeMap, isBasedOnGrade);
            }
            // Rank-standard problems for all rows are merged into one error per record, after
            // every row has been checked.
            if (jobToNoExistGradeMap.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                if (isBasedOnGrade) {
                    stringBuilder.append(ResManager.loadKDString("以下职位的职等找不到对应的职级标准，请联系HR处理。", "PromotionMustinputValidator_5", "tdc-tjga-opplugin", new Object[0]));
                } else {
                    stringBuilder.append(ResManager.loadKDString("以下职位的职级找不到对应的职级标准，请联系HR处理", "PromotionMustinputValidator_8", "tdc-tjga-opplugin", new Object[0]));
                }
                stringBuilder.append(System.lineSeparator());
                // The map is a HashMap, so the order of jobs in the message is not fixed.
                for (Map.Entry<Long, Set<String>> entry : jobToNoExistGradeMap.entrySet()) {
                    Long supJobId = entry.getKey();
                    Set<String> gradeNames = entry.getValue();
                    // Null only for job id 0, which is left out when the job map is built; such
                    // jobs are printed with an empty name.
                    DynamicObject supJobDy = jobIdToJobDyMap.get(supJobId);
                    String jobMessage;
                    if (isBasedOnGrade) {
                        jobMessage = String.format(ResManager.loadKDString("职位“%1$s”的职等“%2$s”；", "PromotionMustinputValidator_7", "tdc-tjga-opplugin", new Object[0]), supJobDy == null ? "" : supJobDy.getString("name"), String.join("、", gradeNames));
                    } else {
                        jobMessage = String.format(ResManager.loadKDString("职位“%1$s”的职级“%2$s”；", "PromotionMustinputValidator_9", "tdc-tjga-opplugin", new Object[0]), supJobDy == null ? "" : supJobDy.getString("name"), String.join("、", gradeNames));
                    }
                    stringBuilder.append(jobMessage);
                }
                this.addFatalErrorMessage(entity, stringBuilder.toString());
            }
        }
    }

    /**
     * Returns the labels of required fields that are blank; the shown code adds at most one. For
     * example, sysproadvice "A", supadvice "B" and a blank supreason yield the reason label, while
     * supadvice "A" yields an empty list.
     */
    public List<String> getEmptyFields(DynamicObject entryRow) {
        List<String> emptyFields = new ArrayList<>();
        // 排除“系统初审建议”为其他类型，以及名单数据的“提名人建议”等于“系统初审建议”的数据
        if (!HRStringUtils.equals(entryRow.getString("sysproadvice"), SysProAdviceEnum.APPLY_TYPE_OTHER.getValue())
            && !HRStringUtils.equals(entryRow.getString("supadvice"), entryRow.getString("sysproadvice"))
            && TjgaObjectUtils.isEmpty(entryRow.get("supreason")) ) {
            emptyFields.add(ResManager.loadKDString("提名人建议原因", "PromotionMustinputValidator_3", "tdc-tjga-opplugin", new Object[0]));
        }
        return emptyFields;
    }


    /**
     * 校验明细所有上级职位的集合，对应的职级标准集合中，是否可以找到明细对应的职级
     *
     * @param entryRow            明细
     * @param jobToRankStandardMap 上级职位为key，对应的职级标准动态对象为value
     * @param jobToNoExistGradeMap 存放某个职位（key为职位id）下本次校验中没有找到对应的职等或职级名称（value为职等或职级的name）
     * @param isBasedOnGrade 表示按照职等（true）还是按照职级（false）
     */
    public void validateIsExistRankStand(DynamicObject entryRow, Map<Long, DynamicObject> jobToRankStandardMap,
                                         Map<Long, Set<String>> jobToNoExistGradeMap, boolean isBasedOnGrade) {
        // The flag picks matching field pairs: the row's supjobgrade is compared with the
        // standard's jobgrade, and supjoblevel with joblevel.
        String supField = isBasedOnGrade ? "supjobgrade" : "supjoblevel";
        String rankRevField = isBasedOnGrade ? "jobgrade" : "joblevel";
        long supjobId = entryRow.getLong("supjob.id");
        long supjobGradeId = entryRow.getLong(supField + ".id");
        String supJobGradeName = entryRow.getString(supField + ".name");
        DynamicObject rankStandardDy = jobToRankStandardMap.get(supjobId);
        // 该职位对应的职级标准数据为空并且填写了职等或职级
        if (HRObjectUtils.isEmpty(rankStandardDy) && HRStringUtils.isNotEmpty(supJobGradeName)) {
            // The job has no rank standard, yet the row names a grade or level, so that name is
            // recorded against the job id.
            jobToNoExistGradeMap.computeIfAbsent(supjobId, set -> new HashSet<>()).add(supJobGradeName);
            return;
        }
        // Reached with a null standard only when the row left the grade or level blank, so there
        // is nothing to report.
        if (rankStandardDy == null) {
            return;
        }
        DynamicObjectCollection rankStdAblEntry = rankStandardDy.getDynamicObjectCollection("rankstdablentry");
        // A standard with no entries yields an empty list, so any non-blank grade on the row is
        // reported as missing. For example, entry ids {11, 12} with a row grade id of 13 add that
        // row's grade name under its job id.
        List<Long> supjobGradeList = CollectionUtils.isEmpty(rankStdAblEntry) ? new ArrayList<>(10)
                : rankStdAblEntry.stream().map(rankStdAblDy -> rankStdAblDy.getLong(rankRevField + ".id")).distinct().collect(Collectors.toList());
        // 本次明细按上级职位筛选出的职级标准，中不包含本次明细填写的上级职等，则添加到jobToNoExistGradeMap中
        // A blank grade or level (id 0) has nothing to check.
        if (supjobGradeId != 0L && !supjobGradeList.contains(supjobGradeId)) {
            // Same effect as the computeIfAbsent above: create the set for the job on first use,
            // then add the name, so duplicate names collapse.
            Set<String> supjobNoExistGradeSets = jobToNoExistGradeMap.get(supjobId);
            if (Objects.isNull(supjobNoExistGradeSets)) {
                supjobNoExistGradeSets = new HashSet<>();
            }
            supjobNoExistGradeSets.add(supJobGradeName);
            jobToNoExistGradeMap.put(supjobId, supjobNoExistGradeSets);
        }
    }
}
