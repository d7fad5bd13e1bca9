/*
 * Fetches one review form by id with the requested fields, passing the call unchanged to
 * ReviewFormRepository and returning whatever record it yields.
 */
package kd.tdc.tjga.business.domain.service.impl.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.domain.repository.ReviewFormRepository;
import kd.tdc.tjga.business.domain.service.config.IReviewFormDomainService;

/**
 * 评议形式领域服务实现
 */
public class ReviewFormDomainService implements IReviewFormDomainService {

    @Override
    public DynamicObject queryReviewFormById(String selectFields, Long id) {
        return ReviewFormRepository.queryReviewFormById(selectFields, id);
    }
}
