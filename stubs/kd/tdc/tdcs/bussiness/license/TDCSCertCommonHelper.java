/*
 * Stand-in for the sibling application's licence check; not the real one. There is no licence
 * server here, so every check is refused.
 */
package kd.tdc.tdcs.bussiness.license;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TDCSCertCommonHelper {
    private TDCSCertCommonHelper() {
    }

    public static Map<String, Object> verifyCertByPersonId(String appCode, String entityNumber, List<Long> personIds) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("STATE", "FAIL");
        result.put("MSG", "许可校验失败：没有可用的许可服务。");
        return result;
    }
}
