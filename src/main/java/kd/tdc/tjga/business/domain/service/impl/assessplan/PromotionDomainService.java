/*
 * Looks up promotion records by a set of primary keys and leaves the query to PromotionRepository,
 * passing a single id-in filter and the caller's field list.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.PromotionRepository;
import kd.tdc.tjga.business.domain.service.assessplan.IPromotionDomainService;

/**
 * 晋升单领域服务实现
 */
public class PromotionDomainService implements IPromotionDomainService {

    @Override
    public DynamicObject[] queryByIds(Set<Long> ids, String selectFields) {
        // Because ids is a Set, the in filter never holds a duplicate key.
        return PromotionRepository.queryByQFilter(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }
}
