/*
 * Stand-in for the sibling application's person service; not the real one. The system users bound
 * to an employee or a person are the rows (user, employee, person) of the store table
 * hrpi_userbind.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HrpiService {
    /**
     * @param type "employee" when the id is an employee's, otherwise a person's
     */
    public List<Long> getUserIdFromPersonId(long id, String type) {
        String field = "employee".equals(type) ? "employee" : "person";
        return Arrays.stream(Store.get().query("hrpi_userbind", new QFilter[]{new QFilter(field, "=", id)}))
                .map(bind -> bind.getLong("user"))
                .collect(Collectors.toList());
    }
}
