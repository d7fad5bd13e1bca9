/*
 * Stand-in for the host platform's bill numbering by code rule; not the real one. The rule of an
 * entity is a row (entity, prefix, lastnumber) of the store table bos_coderule, made when missing;
 * each number is the prefix and the next running number in six digits.
 */
package kd.bos.servicehelper.coderule;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    public static String[] getBatchNumber(String entityNumber, int count) {
        DynamicObject rule = Arrays.stream(Store.get().query("bos_coderule", new QFilter[]{new QFilter("entity", "=", entityNumber)}))
                .findFirst().orElse(null);
        if (rule == null) {
            rule = new DynamicObject(new DynamicObjectType("bos_coderule"));
            rule.set("entity", entityNumber);
            rule.set("prefix", "");
        }
        String prefix = rule.getString("prefix") == null ? "" : rule.getString("prefix");
        long last = rule.getLong("lastnumber");
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = prefix + String.format("%06d", ++last);
        }
        rule.set("lastnumber", last);
        Store.get().save("bos_coderule", rule);
        return numbers;
    }
}
