/*
 * Contract for reading promotion bills by id with chosen fields; getInstance resolves it through
 * ServiceFactory to the shared PromotionDomainService instance.
 */
package kd.tdc.tjga.business.domain.service.assessplan;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 晋升单领域服务
 */
public interface IPromotionDomainService {

    static IPromotionDomainService getInstance() {
        return ServiceFactory.getService(IPromotionDomainService.class);
    }

    /**
     * 按id查询晋升单
     */
    DynamicObject[] queryByIds(Set<Long> ids, String selectFields);
}
