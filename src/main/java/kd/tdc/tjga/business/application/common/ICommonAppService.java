/*
 * Contract for drawing a batch of bill numbers from an entity's code rule, resolved through
 * ServiceFactory to the shared CommonAppService instance.
 */
package kd.tdc.tjga.business.application.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 通用应用服务
 */
public interface ICommonAppService {

    static ICommonAppService getInstance() {
        return ServiceFactory.getService(ICommonAppService.class);
    }

    /**
     * 按编码规则批量取单据编号
     */
    String[] getBatchNumberByCodeRule(String entityNumber, String orgId, int count, DynamicObject[] dataEntities);
}
