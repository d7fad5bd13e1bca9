/*
 * Loads eligibility schemes from the tjga_eligibility entity by id and returns them keyed by their
 * primary key, so callers can fetch each scheme's chosen fields without scanning an array.
 */
package kd.tdc.tjga.business.domain.service.impl.config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tjga.business.domain.service.config.IEligibilityDomainService;

/**
 * 资格条件方案领域服务实现
 */
public class EligibilityDomainService implements IEligibilityDomainService {

    /**
     * The helper is created once per service instance and bound to the tjga_eligibility entity
     * name.
     */
    private final HRBaseServiceHelper eligibilityHelper = new HRBaseServiceHelper("tjga_eligibility");

    @Override
    public Map<Long, DynamicObject> queryEligibilitysById(String selectFields, List<Long> ids) {
        DynamicObject[] eligibilityDys = eligibilityHelper.query(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
        // Collectors.toMap throws IllegalStateException if two loaded rows share an id. An id with
        // no stored row is simply absent from the map, so callers must handle a null lookup.
        return Arrays.stream(eligibilityDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }
}
