/*
 * Discards or deletes approval forms. It collects the ids of the approval forms and the
 * application ids referenced by their approvalentry rows, then loads those applications. Each
 * application whose approvalid points at one of these forms has the link cleared and approval
 * status set back to "10". All loaded applications are then saved. A cancelled operation, or a
 * batch with no records, returns before any of this.
 */
package kd.tdc.tjga.opplugin.web.approvalform;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.tjga.business.domain.service.rankapply.IJobRankApplyDomainService;
import kd.tdc.tjga.common.util.TjgaObjectUtils;
import kd.tdc.tjga.opplugin.web.common.BatchCommonOp;

/**
 * @description: 审批单废弃/删除操作
 */
public class ApprovalDiscardDeleteOp extends BatchCommonOp {

    private static final Log LOGGER = LogFactory.getLog(ApprovalDiscardDeleteOp.class);

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs eventArgs) {
        List<String> fieldKeys = eventArgs.getFieldKeys();
        fieldKeys.add("assessplan");
        fieldKeys.add("approvalentry");
        // The nested applybasedata reference must be loaded so each entry row can give its
        // application id.
        fieldKeys.add("approvalentry.applybasedata");
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // This is checked before the empty check, so a cancelled operation only logs and changes
        // nothing.
        if (args.isCancelOperation()) {
            LOGGER.info("args.isCancelOperation()");
            return;
        }
        if (HRArrayUtils.isEmpty(dataEntities)) {
            LOGGER.info("That is not Bill need to Discard or Delete!");
            return;
        }
        LOGGER.info("Start beginOperationTransaction");

        List<Long> approvalIds = new ArrayList<>(dataEntities.length);
        List<Long> applyIds = new ArrayList<>(dataEntities.length);
        for (DynamicObject approvalDy : dataEntities) {
            approvalIds.add(approvalDy.getLong("id"));
            DynamicObjectCollection approvalEntry = approvalDy.getDynamicObjectCollection("approvalentry");
            if (!CollectionUtils.isEmpty(approvalEntry)) {
                approvalEntry.forEach(entryDy -> {
                    // An application referenced by several rows or forms is added once for each
                    // reference. The list goes to the query as it is.
                    applyIds.add(entryDy.getLong("applybasedata.id"));
                });
            }
        }
        // 查询分录关联的申请单，清除指向本审批单的审批关联并重置审批状态
        IJobRankApplyDomainService jobRankApplyDomainService = IJobRankApplyDomainService.getInstance();
        String properties = "approvalid,approvalstatus";
        DynamicObject[] applyDys = jobRankApplyDomainService.queryJobRankApplyByIds(properties, applyIds);
        for (DynamicObject applyDy : applyDys) {
            long approvalId = TjgaObjectUtils.getLongValOfObject(applyDy.get("approvalid"));
            // Applications linked to a form outside this batch keep their link and status. For
            // example, an application with approvalid 7 stays unchanged when the batch holds forms
            // 3 and 5.
            if (approvalIds.contains(approvalId)) {
                applyDy.set("approvalid", null);
                applyDy.set("approvalstatus", "10");
            }
        }
        // Every queried application is saved, including those left unchanged.
        jobRankApplyDomainService.save(applyDys);

    }
}
