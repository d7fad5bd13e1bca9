/*
 * Implements the open-page check by passing the form id and bill id to the platform's
 * OpenPageServiceHelper; ServiceFactory registers it for IApprovalManageAppService.
 */
package kd.tdc.tjga.business.application.impl.approval;

import kd.bos.servicehelper.OpenPageServiceHelper;
import kd.tdc.tjga.business.application.approval.IApprovalManageAppService;

/**
 * 审批管理应用服务实现
 */
public class ApprovalManageAppService implements IApprovalManageAppService {

    @Override
    public boolean isOpenDetailPage(String formId, Long billId) {
        return OpenPageServiceHelper.isOpen(formId, billId);
    }
}
