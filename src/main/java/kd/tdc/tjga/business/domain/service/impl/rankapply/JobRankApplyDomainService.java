/*
 * Reads and saves job rank application bills through ApplyBillRepository. Lookups filter either on
 * the bill id or on the promotionid field, and both save overloads end in the same array-based
 * repository save.
 */
package kd.tdc.tjga.business.domain.service.impl.rankapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;
import kd.tdc.tjga.business.domain.service.rankapply.IJobRankApplyDomainService;

/**
 * 职级评定申报领域服务实现
 */
public class JobRankApplyDomainService implements IJobRankApplyDomainService {

    @Override
    public DynamicObject[] queryJobRankApplyByIds(String selectFields, List<Long> ids) {
        // Only the fields named in selectFields are loaded for the matching bill ids.
        return ApplyBillRepository.queryApplyBillByFilters(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    @Override
    public DynamicObject[] queryJobRankApplyByPromotions(String selectFields, List<Long> promotionIds) {
        // Selects every application bill whose promotionid is in the list, so one promotion can
        // yield several bills.
        return ApplyBillRepository.queryApplyBillByFilters(selectFields, new QFilter[]{new QFilter("promotionid", "in", promotionIds)});
    }

    @Override
    public void save(DynamicObject[] jobRankApplyDys) {
        ApplyBillRepository.save(jobRankApplyDys);
    }

    @Override
    public void save(DynamicObjectCollection jobRankApplyDys) {
        // toArray with an empty array returns a new DynamicObject array of the collection's size,
        // so the collection form reuses the array save.
        ApplyBillRepository.save(jobRankApplyDys.toArray(new DynamicObject[0]));
    }
}
