/*
 * Stand-in for the host platform's BeginOperationTransactionArgs; not the real one.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends OperationArgs {
    private final boolean cancelOperation;

    public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities, boolean cancelOperation) {
        super(operationKey, dataEntities);
        this.cancelOperation = cancelOperation;
    }

    public boolean isCancelOperation() {
        return cancelOperation;
    }
}
