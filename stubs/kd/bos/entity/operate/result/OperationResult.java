/*
 * Stand-in for the host platform's OperationResult; not the real one: success, each record's
 * messages with their level, and the ids of the records that passed.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperationResult {
    private boolean success = true;
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<Map<String, Object>> getMessages() {
        return messages;
    }

    public void addMessage(Object pkValue, String level, String message) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", pkValue);
        row.put("level", level);
        row.put("message", message);
        messages.add(row);
    }
}
