/*
 * Validates score-type review form records on save. For each such record, unless isListOp is "1",
 * it checks that the overall rangehigh is greater than rangelow. It then walks the entryscore rows
 * and compares each row's high amount with its low amount. The decimal setting chooses which pair
 * of amount fields is compared. Every row but the last needs high strictly greater than low, and
 * the last row also accepts equal values. Each failing row adds its own message that cites the
 * row's seq.
 */
package kd.tdc.tjga.opplugin.validator.reviewform;

import java.math.BigDecimal;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.common.enums.reviewform.ReviewDecimalScaleEnum;
import kd.tdc.tjga.common.enums.reviewform.ReviewFormTypeEnum;

/**
 * @description:  能力项素质项校验
 */
public class ReviewFormScoreValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();

        // 校验分值说明
        validScoreEntry();
    }


    /**
     * 分值说明校验
     */
    private void validScoreEntry() {
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject dyn = dataEntity.getDataEntity();
            final String reviewType = dyn.getString("reviewtype");
            // 仅校验评分类型
            if (HRStringUtils.equals(reviewType, ReviewFormTypeEnum.SCORE.getReviewType())) {
                String isListOp = this.getOption().getVariableValue("isListOp", "0");
                // 列表页面发起的操作不进行校验
                if (!"1".equals(isListOp)) {
                    DynamicObjectCollection collection = dyn.getDynamicObjectCollection("entryscore");
                    // With no entryscore rows the loop below does nothing, so only the range check
                    // applies.
                    int size = collection.size();
                    String decimal = dyn.getString("decimal");
                    // The decimal value is mapped to an enum name that must parse as an integer,
                    // or Integer.parseInt throws. For example, a name of "2" makes the compared
                    // fields low2 and high2.
                    int scale = Integer.parseInt(ReviewDecimalScaleEnum.getNameByValue(decimal));
                    String lowAp = "low" + scale;
                    String highAp = "high" + scale;

                    // Both range properties are cast to Integer, so they must hold Integer values
                    // or null.
                    Integer rangeHigh = (Integer) dyn.get("rangehigh");
                    Integer rangeLow = (Integer) dyn.get("rangelow");
                    // 能力素质项的最高分必须大于最低分
                    if (rangeLow == null || rangeHigh == null || rangeLow.intValue() >= rangeHigh.intValue()) {
                        this.addErrorMessage(dataEntity, ResManager
                                .loadKDString("能力素质项的最高分必须大于最低分。",
                                        "ReviewFormEditPlugin_8", "tdc-tjga-formplugin", new Object[0]));
                    }

                    // Row checks run even when the range check has already failed, so one record
                    // can collect several messages.
                    for (int i = 0; i < size; i++) {
                        final DynamicObject entry = collection.get(i);
                        // Amounts are compared with BigDecimal.compareTo, so a scale difference
                        // such as 1.0 versus 1.00 counts as equal.
                        final BigDecimal low = entry.getBigDecimal(lowAp);
                        final BigDecimal high = entry.getBigDecimal(highAp);
                        // Messages cite the row's seq value, not the loop index i.
                        final int seq = entry.getInt("seq");

                        // Only the final row allows high equal to low. For example, with two rows
                        // of low 1 and high 1, row one fails the strict test below while row two
                        // passes this one.
                        if (i == size - 1) {
                            if (high.compareTo(low) < 0) {
                                // 能力素质项-分值说明第%s行：“最高分”需大于等于“最低分”。
                                this.addErrorMessage(dataEntity, String
                                        .format(Locale.ROOT, ResManager
                                                .loadKDString("能力素质项-分值说明第%s行：“最高分”需大于等于“最低分”。",
                                                        "ReviewFormScoreValidator_2", "tdc-tjga-opplugin", new Object[0]), seq));
                            }
                        } else {
                            if (high.compareTo(low) <= 0) {
                                // 能力素质项-分值说明第%s行：“最高分”需大于“最低分”。
                                this.addErrorMessage(dataEntity, String
                                        .format(Locale.ROOT, ResManager
                                                .loadKDString("能力素质项-分值说明第%s行：“最高分”需大于“最低分”。",
                                                        "ReviewFormScoreValidator_0", "tdc-tjga-opplugin", new Object[0]), seq));
                            }
                        }
                    }
                }
            }
        }
    }
}
