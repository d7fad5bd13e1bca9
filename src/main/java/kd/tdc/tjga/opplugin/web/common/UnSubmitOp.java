/*
 * Operation plugin for withdrawing a submission. It requests the bill status and audit status
 * fields, then, inside the operation transaction, writes code G to billstatus and code A to
 * auditstatus on every entity in the batch.
 */
package kd.tdc.tjga.opplugin.web.common;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 取消提交操作插件
 *
 */
public class UnSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();

        // Both fields written in beginOperationTransaction are requested here so that they are
        // loaded on the entities.
        fieldKeys.add("billstatus");
        fieldKeys.add("auditstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {

            dataEntity.set("billstatus","G");
            dataEntity.set("auditstatus","A");
        }
    }
}
