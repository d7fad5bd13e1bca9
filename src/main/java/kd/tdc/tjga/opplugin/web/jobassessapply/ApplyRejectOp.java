/*
 * Operation plugin that sends job assessment applications back to the employee-application node.
 * Field preparation loads the node, status and recheck fields. At transaction start, each bill is
 * reset to waiting-for-application and all of its recheck data is cleared. The whole batch is then
 * written through the data review service.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.datareview.DataReviewApplicationService;
import kd.tdc.tjga.common.enums.AssessNodeEnum;
import kd.tdc.tjga.common.enums.AssessStatusEnum;

public class ApplyRejectOp extends HRDataBaseOp {

    /**
     * The service is obtained once from the factory and shared by every instance of this plugin.
     */
    private static final DataReviewApplicationService dataReviewApplicationService = ServiceFactory.getService(DataReviewApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Every field written in beginOperationTransaction is listed here, so that it is loaded on
        // the entities the hook changes.
        fieldKeys.addAll(Lists.newArrayList("rechecktime", "recheckoperator", "recheckjudge","recheckstatus","recheckres","assessstatus","assessnode"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("assessnode", AssessNodeEnum.EMPAPPLY.getValue());// 下次考核申报
            dataEntity.set("assessstatus", AssessStatusEnum.WAITAPPLY.getValue());// 当期考核状态 待申请
            dataEntity.set("recheckstatus", null);// 复核状态 为空
            dataEntity.set("recheckres", null);// 复核结果 为空
            dataEntity.set("recheckjudge", null);// 复核判定 为空
            dataEntity.set("rechecktime", null);// 复核日期 为空
            dataEntity.set("recheckoperator", null);// 复核人 为空
        }
        // One batched update runs after the loop and inside the operation's transaction, so all
        // reset bills are written together.
        dataReviewApplicationService.updateSimpleDynamicObject(dataEntities);
    }
}
