/*
 * Contract for loading one review form by id with chosen fields, obtained through getInstance as
 * the shared ReviewFormDomainService from ServiceFactory.
 */
package kd.tdc.tjga.business.domain.service.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 评议形式领域服务
 */
public interface IReviewFormDomainService {

    static IReviewFormDomainService getInstance() {
        return ServiceFactory.getService(IReviewFormDomainService.class);
    }

    /**
     * 按id查询评议形式
     */
    DynamicObject queryReviewFormById(String selectFields, Long id);
}
