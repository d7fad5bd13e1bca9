/*
 * Stand-in for the sibling application's activity service; not the real one. Consenting marks the
 * activity instances (rows of the store table hrcs_activityins) consented.
 */
package kd.tdc.tdcs.bussiness.actv;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class ActvGenerateExtService {
    private ActvGenerateExtService() {
    }

    public static void batchConsentTask(List<Long> activityInsIds, String opinion) {
        for (Long id : activityInsIds) {
            DynamicObject activity = Store.get().load("hrcs_activityins", id);
            if (activity == null) {
                throw new IllegalArgumentException("no activity instance " + id);
            }
            activity.set("status", "consented");
            activity.set("opinion", opinion);
            Store.get().save("hrcs_activityins", activity);
        }
    }
}
