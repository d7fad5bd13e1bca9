/*
 * Contract mapping natural person ids to their bound user ids, obtained through getInstance as the
 * shared HrpiDomainService registered in ServiceFactory.
 */
package kd.tdc.tjga.business.domain.service.hrpi;

import java.util.List;
import java.util.Map;

import kd.tdc.tjga.business.ServiceFactory;

/**
 * 人员信息领域服务
 */
public interface IHrpiDomainService {

    static IHrpiDomainService getInstance() {
        return ServiceFactory.getService(IHrpiDomainService.class);
    }

    /**
     * 按自然人取绑定的用户，k:自然人id，v:用户id
     */
    Map<Long, Long> getUserIdByPersonId(List<Long> personIds);
}
