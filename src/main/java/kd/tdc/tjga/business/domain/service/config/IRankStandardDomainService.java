/*
 * Contract for reading rank standards, either by arbitrary filters or as a map keyed by job id;
 * getInstance hands out the shared RankStandardDomainService registered in ServiceFactory.
 */
package kd.tdc.tjga.business.domain.service.config;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 职级标准领域服务
 */
public interface IRankStandardDomainService {

    static IRankStandardDomainService getInstance() {
        return ServiceFactory.getService(IRankStandardDomainService.class);
    }

    /**
     * 按条件查询职级标准
     */
    DynamicObject[] queryRankStandards(String selectFields, QFilter[] filters);

    /**
     * 按职位查询职级标准，k:职位id，v:职级标准
     */
    Map<Long, DynamicObject> queryRankStandardByJobIds(String selectFields, List<Long> jobIds);
}
