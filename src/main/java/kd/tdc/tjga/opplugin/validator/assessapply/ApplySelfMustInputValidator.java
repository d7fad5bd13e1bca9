package kd.tdc.tjga.opplugin.validator.assessapply;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.repository.ReviewFormRepository;
import kd.tdc.tjga.common.enums.reviewform.ReviewFormTypeEnum;

public class ApplySelfMustInputValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        // 必须全部填写
        for(ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            // 申报单-- 员工自评
            DynamicObjectCollection selfAssEntry = dy.getDynamicObjectCollection("selfassentry");
            // 申报单 -- 推荐评定项
            DynamicObject promoEntry = dy.getDynamicObject("promoentry");
            // 申报单 -- 推荐评定项 -- 评定项；查询评定项 -- 分值范围
            long reviewFormId = promoEntry.getLong("reviewform.id");
            String selectFieldsReviewForm = "reviewtype, rangelow, rangehigh, decimal";
            // One repository query runs per bill; only reviewtype is used here, though the range
            // and decimal fields are also selected.
            DynamicObject reviewForm = ReviewFormRepository.queryReviewFormById(selectFieldsReviewForm, reviewFormId);
            String reviewType = reviewForm.getString("reviewtype");
            if(!HRStringUtils.equals(reviewType, ReviewFormTypeEnum.SCORE.getReviewType())) {
                selfAssEntry.forEach(row -> {
                   String res = row.getString("selfassres");
                   // Each empty row adds its own fatal error, so blank rows at seq 1 and 3 produce
                   // two messages naming 1 and 3.
                   if(HRStringUtils.isEmpty(res)) {
                       int seq = row.getInt("seq");
                       String msgFormat = ResManager.loadKDString("请填写“员工自评”第%s行：“自评结果”。", "ApplySelfMustInputValidator_0", "tdc-tjga-opplugin", new Object[0]);
                       // Locale.ROOT keeps the substitution of seq independent of the server
                       // locale.
                       String errorInfo = String.format(Locale.ROOT, msgFormat, seq);
                       addFatalErrorMessage(dataEntity, errorInfo);
                   }
                });
            }
        }
    }
}
