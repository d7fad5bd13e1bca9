/*
 * Turns each person id into one bound user id through the HrpiService that ServiceFactory
 * supplies, querying one person at a time and returning a person-to-user map.
 */
package kd.tdc.tjga.business.domain.service.impl.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.domain.service.hrpi.IHrpiDomainService;

/**
 * 人员信息领域服务实现
 */
public class HrpiDomainService implements IHrpiDomainService {

    /**
     * The external service is obtained once, when the domain service instance is constructed.
     */
    private final HrpiService hrpiService = ServiceFactory.getService(HrpiService.class);

    @Override
    public Map<Long, Long> getUserIdByPersonId(List<Long> personIds) {
        Map<Long, Long> personIdToUserIdMap = new HashMap<>(personIds.size());
        for (Long personId : personIds) {
            // This makes one lookup per person, so a list of n persons costs n calls. The second
            // argument is passed exactly as the literal person.
            List<Long> userIds = hrpiService.getUserIdFromPersonId(personId, "person");
            // 无绑定用户的人员不放入
            if (!userIds.isEmpty()) {
                // When a person has several users, only the first in the returned list is kept. A
                // repeated person id is looked up again and overwrites its earlier entry.
                personIdToUserIdMap.put(personId, userIds.get(0));
            }
        }
        return personIdToUserIdMap;
    }
}
