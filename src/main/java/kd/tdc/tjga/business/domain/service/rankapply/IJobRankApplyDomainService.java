/*
 * Declares the contract for the job rank application bill service, plus a static accessor that
 * resolves the registered implementation through ServiceFactory.
 */
package kd.tdc.tjga.business.domain.service.rankapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 职级评定申报领域服务
 */
public interface IJobRankApplyDomainService {

    /**
     * Each call asks ServiceFactory for the implementation. Whether the same instance comes back
     * is decided there, not here.
     */
    static IJobRankApplyDomainService getInstance() {
        return ServiceFactory.getService(IJobRankApplyDomainService.class);
    }

    /**
     * 按id查询申报单
     */
    DynamicObject[] queryJobRankApplyByIds(String selectFields, List<Long> ids);

    /**
     * 按晋升单查询申报单
     */
    DynamicObject[] queryJobRankApplyByPromotions(String selectFields, List<Long> promotionIds);

    /**
     * Persists the given bills as one batch.
     */
    void save(DynamicObject[] jobRankApplyDys);

    /**
     * This overload lets callers pass an entry collection directly instead of building an array
     * first.
     */
    void save(DynamicObjectCollection jobRankApplyDys);
}
