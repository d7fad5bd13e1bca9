/*
 * Validates eligibility condition settings on save, confirm change, direct effect and submit,
 * requiring a condition description on each promotion channel row. For each record it picks the
 * job grade or job level scheme from basedon and maps that scheme's entry ids to names so errors
 * can name the grade or level. It then walks every eligibility entry and its channel rows. When
 * the green channel is off, green rows are removed before checking.
 */
package kd.tdc.tjga.opplugin.validator.eligibility;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.common.enums.BasedOnEnum;

/**
 * 申请资格条件配置校验器
 */
public class EligibilityValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        String operationKey = getOperateKey();
        // The four cases fall through to one shared call, so they all run the same check; any
        // other key does nothing.
        switch (operationKey) {
            // 保存
            case "save":
                // 确认变更
            case "confirmchange":
                // 直接生效
            case "confirmchangenoaudit":
                // 提交
            case "submit":
                doMultiInputValidate();
                break;
            default:
                break;
        }
    }

    /**
     * 多行录入校验
     */
    private void doMultiInputValidate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            boolean isOpenGreen = dy.getBoolean("isopengreen"); // 是否开启绿色晋升通道
            String basedOn = dy.getString("basedon");// 选择设置依据
            // Only the LEVEL code selects the job level scheme; any other value, including an
            // empty or missing one, falls back to the job grade scheme.
            boolean basedOnGrade = !BasedOnEnum.LEVEL.getCode().equals(basedOn);// true:基于职等设置申请资格条件；false:基于职级设置申请资格条件；

            // 获取职等或职级的数据
            DynamicObjectCollection entryDyCol;
            if (basedOnGrade) {
                entryDyCol = dy.getDynamicObject("jobgradescmhr").getDynamicObjectCollection("entryentity");
            } else {
                entryDyCol = dy.getDynamicObject("joblevelscmhr").getDynamicObjectCollection("entryentity");
            }

            // 职等职级分录 主键与名称对应的Maps
            Map<Long, String> jobGradeEntryDyColMaps = entryDyCol.stream()
                    .collect(Collectors.toMap(jobGradeEntryDy -> jobGradeEntryDy.getLong("id"),
                            getJobGradeOrLevelName(basedOnGrade)));

            // 申请资格条件配置
            DynamicObjectCollection eligibilityEntryDyCol = dataEntity.getDataEntity()
                    .getDynamicObjectCollection("eligibilityentry");

            for (DynamicObject eligibilityEntryDy : eligibilityEntryDyCol) {
                // 真实申请条件配置分录
                DynamicObjectCollection realAblEntryDyCol =
                        eligibilityEntryDy.getDynamicObjectCollection("realablconentry");
                // 未开启绿色晋升通道时，移除通道为绿色晋升通道的
                if (!isOpenGreen) {
                    // Rows with channel "2" are removed from this collection before the loop, so
                    // with the green channel off they never produce a missing-description error.
                    realAblEntryDyCol
                            .removeIf(realAblEntryDy -> HRStringUtils.equals("2", realAblEntryDy.getString("channel")));
                }

                for (DynamicObject realAblEntryDy : realAblEntryDyCol) {
                    String channel = realAblEntryDy.getString("channel");// 晋升通道
                    String conDescription = realAblEntryDy.getString("realcondescription");// 申请资格条件描述
                    // A non-empty description satisfies the row; only rows with an empty
                    // description reach the errors below.
                    if (HRStringUtils.isNotEmpty(conDescription)) {
                        continue;
                    }

                    String jobGradeName;
                    // The entry's own grade or level id keys into the map built above. For
                    // example, an entry whose jobgradevid.id is 1001, matching a scheme entry
                    // named "P5", yields a message that names P5.
                    if (basedOnGrade) {
                        jobGradeName = jobGradeEntryDyColMaps.get(eligibilityEntryDy.getLong("jobgradevid.id"));
                    } else {
                        jobGradeName = jobGradeEntryDyColMaps.get(eligibilityEntryDy.getLong("joblevelvid.id"));
                    }

                    // Channel values other than "1" and "2" match neither branch and add no
                    // message, even when the description is empty.
                    if (HRStringUtils.equals(channel, "1")) {
                        addErrorMessage(dataEntity,
                                String.format(
                                        ResManager.loadKDString("请填写条件配置“%s”-常规晋升通道中的“申请资格条件描述”。",
                                                "EligibilityValidator_0",
                                                "tdc-tjga-opplugin"),
                                        jobGradeName));
                    } else if (HRStringUtils.equals(channel, "2")) {
                        addErrorMessage(dataEntity,
                                String.format(
                                        ResManager.loadKDString("请填写条件配置“%s”-绿色晋升通道中的“申请资格条件描述”。",
                                                "EligibilityValidator_1", "tdc-tjga-opplugin"),
                                        jobGradeName));
                    }
                }

            }
        }
    }

    /**
     * 获取职等或职级名称
     * 
     * @param basedOnGrade 基于职等或职级
     * @return 对应的职等或职级名称
     */
    private Function<DynamicObject, String> getJobGradeOrLevelName(boolean basedOnGrade) {
        if (basedOnGrade) {
            return jobGradeEntryDy -> jobGradeEntryDy.getString("jobgrade_name");
        } else {
            return jobGradeEntryDy -> jobGradeEntryDy.getString("joblevel_name");
        }
    }

}
