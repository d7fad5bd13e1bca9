/*
 * Persists apply bills edited during data review by handing the whole array to the apply bill
 * repository's batch save.
 */
package kd.tdc.tjga.business.application.datareview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;

/**
 * 资料审核应用服务
 */
public class DataReviewApplicationService {

    /**
     * 保存申报单
     */
    public void updateSimpleDynamicObject(DynamicObject[] applyDys) {
        ApplyBillRepository.save(applyDys);
    }
}
