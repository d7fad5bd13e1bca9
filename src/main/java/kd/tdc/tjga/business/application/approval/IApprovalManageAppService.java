/*
 * Contract for checking whether a bill's detail page is already open; getInstance returns the
 * shared ApprovalManageAppService from ServiceFactory.
 */
package kd.tdc.tjga.business.application.approval;

import kd.tdc.tjga.business.ServiceFactory;

/**
 * 审批管理应用服务
 */
public interface IApprovalManageAppService {

    static IApprovalManageAppService getInstance() {
        return ServiceFactory.getService(IApprovalManageAppService.class);
    }

    /**
     * 单据详情页是否已在其他页签打开
     */
    boolean isOpenDetailPage(String formId, Long billId);
}
