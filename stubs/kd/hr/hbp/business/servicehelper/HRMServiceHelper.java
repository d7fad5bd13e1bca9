/*
 * Stand-in for the host platform's HRMServiceHelper; not the real one. Of the HR micro-services
 * only hrcs IHRCSActivityService assignTask is here: it records the assignees on the activity
 * instance, a row of the store table hrcs_activityins.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if (!"hrcs".equals(appId) || !"IHRCSActivityService".equals(serviceName) || !"assignTask".equals(methodName)) {
            throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
        }
        DynamicObject activity = Store.get().load("hrcs_activityins", params[0]);
        if (activity == null) {
            throw new IllegalArgumentException("no activity instance " + params[0]);
        }
        activity.set("assignees", new ArrayList<>((List<?>) params[1]));
        Store.get().save("hrcs_activityins", activity);
        return null;
    }
}
