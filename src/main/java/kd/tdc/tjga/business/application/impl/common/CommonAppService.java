/*
 * Implements batch numbering by asking CodeRuleServiceHelper for count numbers of the given
 * entity; ServiceFactory creates it as the shared implementation of ICommonAppService.
 */
package kd.tdc.tjga.business.application.impl.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tdc.tjga.business.application.common.ICommonAppService;

/**
 * 通用应用服务实现
 */
public class CommonAppService implements ICommonAppService {

    @Override
    public String[] getBatchNumberByCodeRule(String entityNumber, String orgId, int count, DynamicObject[] dataEntities) {
        return CodeRuleServiceHelper.getBatchNumber(entityNumber, count);
    }
}
