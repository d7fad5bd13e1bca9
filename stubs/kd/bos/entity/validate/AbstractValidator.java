/*
 * Stand-in for the host platform's base of validators; not the real one. The host hands in the
 * records, the entity key, the operation key and the option, calls validate() and reads back the
 * messages, each with its record and level.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    public static final String ERROR = "Error";
    public static final String FATAL_ERROR = "FatalError";

    protected ValidateContext validateContext = new ValidateContext();
    private ExtendedDataEntity[] dataEntities;
    private String entityKey;
    private String operateKey;
    private OperateOption option;
    private final List<Object[]> messages = new ArrayList<>();

    public void initialize(ExtendedDataEntity[] dataEntities, String entityKey, String operateKey, OperateOption option) {
        this.dataEntities = dataEntities;
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    /** Each message as {record, level, text}, in the order they were added. */
    public List<Object[]> getMessages() {
        return messages;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, ERROR, message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, FATAL_ERROR, message);
    }

    private void addMessage(ExtendedDataEntity dataEntity, String level, String message) {
        String prefix = validateContext.getValidatePrefix();
        String value = prefix == null ? null : dataEntity.getDataEntity().getString(prefix);
        messages.add(new Object[]{dataEntity, level, value == null ? message : value + "：" + message});
    }
}
