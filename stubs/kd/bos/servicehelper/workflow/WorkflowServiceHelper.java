/*
 * Stand-in for the host platform's WorkflowServiceHelper; not the real one. Process instances are
 * the rows (businesskey, state, participants) of the store table wf_processinst; state "running"
 * is in process.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.exception.WFEngineException;

public class WorkflowServiceHelper {
    private static final String TABLE = "wf_processinst";

    private WorkflowServiceHelper() {
    }

    public static boolean inProcess(String businessKey) {
        return running(businessKey) != null;
    }

    public static void abandonByBusienssKey(String businessKey) {
        DynamicObject instance = running(businessKey);
        if (instance == null) {
            throw new WFEngineException("no process in progress for business key " + businessKey);
        }
        instance.set("state", "abandoned");
        Store.get().save(TABLE, instance);
    }

    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        DynamicObject instance = Arrays.stream(Store.get().query(TABLE, new QFilter[]{new QFilter("businesskey", "=", businessKey)}))
                .findFirst().orElse(null);
        return instance == null ? null : instance.getLong("id");
    }

    public static void updateParticipant(Long processInstanceId, List<Long> userIds) {
        DynamicObject instance = Store.get().load(TABLE, processInstanceId);
        if (instance == null) {
            throw new WFEngineException("no process instance " + processInstanceId);
        }
        instance.set("participants", new ArrayList<>(userIds));
        Store.get().save(TABLE, instance);
    }

    private static DynamicObject running(String businessKey) {
        QFilter filter = new QFilter("businesskey", "=", businessKey).and(new QFilter("state", "=", "running"));
        return Arrays.stream(Store.get().query(TABLE, new QFilter[]{filter})).findFirst().orElse(null);
    }
}
