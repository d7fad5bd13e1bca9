/*
 * Rejects saving or resubmitting nomination records that are already submitted. A record is
 * treated as submitted when either its stored prostatus or its in-memory prostatus is "20". The
 * stored statuses of all records are loaded in one batch query, fetching only prostatus, and keyed
 * by id before each record is checked.
 */
package kd.tdc.tjga.opplugin.validator.promotion;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.tjga.business.domain.service.assessplan.IPromotionDomainService;

/**
 * 提名名单状态校验器
 */
public class PromotionStatusValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Picks the message: the "save" key gets the cannot-save text, and any other key gets the
        // do-not-resubmit text.
        String operateKey = getOperateKey();
        Set<Long> ids = Arrays.stream(dataEntities).map(entity -> entity.getDataEntity().getLong("id")).collect(Collectors.toSet());
        DynamicObject[] promotionDysDB = IPromotionDomainService.getInstance().queryByIds(ids, "prostatus");
        Map<Long, DynamicObject> promotionDyDBMap = Stream.of(promotionDysDB).collect(Collectors.toMap((dy) -> dy.getLong("id"), (dy) -> dy));
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject promotionDy = entity.getDataEntity();
            Long id = promotionDy.getLong("id");
            // Every record is expected to exist in the database already, because the map lookup is
            // dereferenced without a null check.
            String proStatusDB = promotionDyDBMap.get(id).getString("prostatus");
            String proStatus = promotionDy.getString("prostatus");
            // 状态 20 表示已提交
            if (HRStringUtils.equals(proStatusDB, "20") || HRStringUtils.equals(proStatus, "20")) {
                // Checking both statuses catches a record submitted in the database even when the
                // form still holds an older status, and the reverse.
                if (HRStringUtils.equals(operateKey, "save")) {
                    addErrorMessage(entity, ResManager.loadKDString("提名名单已提交，无法执行保存操作。", "PromotionStatusValidator_0", "tdc-tjga-opplugin", new Object[0]));
                } else {
                    addErrorMessage(entity, ResManager.loadKDString("提名名单已提交，请勿重复提交。", "PromotionStatusValidator_1", "tdc-tjga-opplugin", new Object[0]));
                }
            }
        }
    }
}
