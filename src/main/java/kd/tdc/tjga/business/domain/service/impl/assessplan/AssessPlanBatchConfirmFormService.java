/*
 * Operation-side hook inherited by the batch confirm forms for assessment plans. When the
 * operation was cancelled before its transaction, it adds every plan's primary key to the success
 * list, so the confirm form can read back the plans that passed validation.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * 评定计划批量确认表单的操作端服务
 */
public class AssessPlanBatchConfirmFormService {

    /**
     * 校验运行（操作已取消）时，把通过校验的计划id带回给确认表单
     */
    public void cancelOpBeforeExecuteOperationTransaction(BeforeOperationArgs args, AbstractOperationServicePlugIn op) {
        if (!args.isCancel()) {
            return;
        }
        List<Object> successPkIds = op.getOperationResult().getSuccessPkIds();
        for (DynamicObject plan : args.getDataEntities()) {
            successPkIds.add(plan.getPkValue());
        }
    }
}
