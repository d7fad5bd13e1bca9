/*
 * Operation plugin that cancels the whole operation before its transaction starts when the caller
 * sets the option variable isopcancel to "1", and logs each such cancellation.
 */
package kd.tdc.tjga.opplugin.web.common;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class BatchCommonOp extends HRDataBaseOp {
    private static final Log LOGGER = LogFactory.getLog(BatchCommonOp.class);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        // The parent hook runs first, so its own handling happens before the cancel check.
        super.beforeExecuteOperationTransaction(args);
        OperateOption option = this.getOption();
        // The null default stands for an absent variable, so only the exact value "1" cancels the
        // operation.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            args.setCancel(true);
            LOGGER.info("beforeExecuteOperationTransaction setCancel");
        }
    }
}
