/*
 * Validates review form records on save: for each record whose review type is the option type, it
 * adds an error when the entryoption collection has no rows. The check is skipped when the
 * operation option variable isListOp is "1". When that variable is unset, the default "0" lets the
 * check run. Records of other review types pass without any check here.
 */
package kd.tdc.tjga.opplugin.validator.reviewform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.common.enums.reviewform.ReviewFormTypeEnum;

/**
 * @description:  能力项素质项校验
 */
public class ReviewFormOptionValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // The base class checks run first, and the option-entry check follows them.
        super.validate();
        // 校验选项配置必填
        validOptionEntry();
    }

    /**
     * 选项配置必填
     */
    private void validOptionEntry() {
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject dyn = dataEntity.getDataEntity();
            final String reviewType = dyn.getString("reviewtype");
            // 仅校验选项类型
            if (HRStringUtils.equals(reviewType, ReviewFormTypeEnum.OPTION.getReviewType())) {
                // The flag comes from the operation option, not from the record, so every record
                // in the batch sees the same value.
                String isListOp = this.getOption().getVariableValue("isListOp", "0");
                // 列表页面发起的操作不进行校验
                if (!"1".equals(isListOp)) {
                    DynamicObjectCollection collection = dyn.getDynamicObjectCollection("entryoption");
                    // An entry collection with no rows adds one error message for this record.
                    if (CollectionUtils.isEmpty(collection)) {
                        this.addErrorMessage(dataEntity, ResManager
                                .loadKDString("请添加能力素质项-选项配置",
                                        "ReviewFormOptionValidator_0", "tdc-tjga-opplugin", new Object[0]));
                    }
                }
            }
        }
    }
}
