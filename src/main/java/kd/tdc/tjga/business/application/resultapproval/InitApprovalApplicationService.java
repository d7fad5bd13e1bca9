/*
 * Reads and saves the apply bills tied to result approvals: one method finds bills whose
 * approvalid is among the given ids, and the other batch-saves bills after they have been changed.
 */
package kd.tdc.tjga.business.application.resultapproval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tdc.tjga.business.domain.repository.ApplyBillRepository;

/**
 * 结果审批应用服务
 */
public class InitApprovalApplicationService {

    /**
     * 查询关联这些审批单的申报单
     */
    public DynamicObject[] getApplyDatasByApproval(List<Long> approvalIds) {
        return ApplyBillRepository.queryApplyBillByFilters("", new QFilter[]{new QFilter("approvalid", "in", approvalIds)});
    }

    /**
     * 保存申报单
     */
    public void updateApplyDatas(DynamicObject[] applyDys) {
        ApplyBillRepository.save(applyDys);
    }
}
