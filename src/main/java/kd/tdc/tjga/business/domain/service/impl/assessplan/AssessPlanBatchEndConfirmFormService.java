package kd.tdc.tjga.business.domain.service.impl.assessplan;

/**
 * 评定计划批量结束确认表单的操作端服务
 */
public class AssessPlanBatchEndConfirmFormService extends AssessPlanBatchConfirmFormService {
}
