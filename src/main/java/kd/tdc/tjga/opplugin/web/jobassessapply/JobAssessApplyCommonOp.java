/*
 * Operation plugin for job assessment applications that implements both constant interfaces. It
 * overrides the transaction-start hook, which reads the data entities and changes none of them.
 */
package kd.tdc.tjga.opplugin.web.jobassessapply;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.tjga.common.constants.JobAssessApplyConstants;

public class JobAssessApplyCommonOp extends HRDataBaseOp implements HRBaseConstants, JobAssessApplyConstants {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        args.getDataEntities();
    }
}
