/*
 * Contract for terminating and ending assessment plans; getInstance returns the shared
 * AssessPlanDomainService from ServiceFactory. The plan objects passed in are changed in memory
 * only.
 */
package kd.tdc.tjga.business.domain.service.assessplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * 评定计划领域服务
 */
public interface IAssessPlanDomainService {

    static IAssessPlanDomainService getInstance() {
        return ServiceFactory.getService(IAssessPlanDomainService.class);
    }

    /**
     * 终止计划，并终止其待申请、处理中的申报单
     */
    void terminateAssessPlan(DynamicObject[] plans, String reason);

    /**
     * 结束计划：结束日期为今天，生效时间取给定的yyyy-MM-dd文本
     */
    void endAssessPlan(DynamicObject[] plans, String effectTime);
}
