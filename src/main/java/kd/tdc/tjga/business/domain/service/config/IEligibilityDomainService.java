/*
 * Contract for looking up eligibility schemes by id, returned as a map keyed by scheme id;
 * getInstance resolves to the shared EligibilityDomainService from ServiceFactory.
 */
package kd.tdc.tjga.business.domain.service.config;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 资格条件方案领域服务
 */
public interface IEligibilityDomainService {

    static IEligibilityDomainService getInstance() {
        return ServiceFactory.getService(IEligibilityDomainService.class);
    }

    /**
     * 按id查询资格条件方案，k:方案id，v:方案
     */
    Map<Long, DynamicObject> queryEligibilitysById(String selectFields, List<Long> ids);
}
