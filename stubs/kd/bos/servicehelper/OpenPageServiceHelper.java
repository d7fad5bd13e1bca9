/*
 * Stand-in for the host platform's check of open pages; not the real one. The pages that users
 * have open are the rows (formid, billid) of the store table bos_openpage.
 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class OpenPageServiceHelper {
    private OpenPageServiceHelper() {
    }

    public static boolean isOpen(String formId, long billId) {
        QFilter filter = new QFilter("formid", "=", formId).and(new QFilter("billid", "=", billId));
        return Arrays.stream(Store.get().query("bos_openpage", new QFilter[]{filter})).findAny().isPresent();
    }
}
