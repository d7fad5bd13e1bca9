package kd.tdc.tjga.opplugin.validator.assessapply;

import java.math.BigDecimal;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.repository.ReviewFormRepository;
import kd.tdc.tjga.common.enums.reviewform.ReviewFormTypeEnum;

public class ApplySelfScoreRangeValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        for(ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // 申报单 -- 员工自评
            DynamicObjectCollection selfAssEntry = dy.getDynamicObjectCollection("selfassentry");
            // 申报单 -- 推荐评定项
            DynamicObject promoEntry = dy.getDynamicObject("promoentry");
            // 申报单 -- 推荐评定项 -- 评定项；查询评定项 -- 分值范围
            long reviewFormId = promoEntry.getLong("reviewform.id");
            String selectFieldsReviewForm = "reviewtype, rangelow, rangehigh, decimal";
            DynamicObject reviewForm = ReviewFormRepository.queryReviewFormById(selectFieldsReviewForm, reviewFormId);
            String reviewType = reviewForm.getString("reviewtype");
            if(HRStringUtils.equals(reviewType, ReviewFormTypeEnum.SCORE.getReviewType())) {
                BigDecimal low = reviewForm.getBigDecimal("rangelow");
                BigDecimal high = reviewForm.getBigDecimal("rangehigh");
                selfAssEntry.forEach(row -> {
                    BigDecimal selfAssResValue = row.getBigDecimal("selfassresvalue");
                    // Both bounds are inclusive: with a range of 0 to 100, scores 0 and 100 pass
                    // while -1 and 100.5 fail; compareTo ignores scale, so 100.00 counts as equal
                    // to 100.
                    if (selfAssResValue.compareTo(low) < 0 || selfAssResValue.compareTo(high)> 0) {
                        // The row's seq goes into the message so the user can find the offending
                        // line.
                        int seq = row.getInt("seq");
                        String msgFormat = ResManager.loadKDString("员工自评第%s行：自评结果分值不可超过分值区间。", "ApplySelfScoreRangeValidator_0", "tdc-tjga-opplugin", new Object[0]);
                        String errorInfo = String.format(Locale.ROOT, msgFormat, seq);
                        addFatalErrorMessage(dataEntity, errorInfo);
                    }
                });
            }
        }
    }
}
