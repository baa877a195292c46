// Stand-in for the platform: code rules over the store's bos_coderule rows (entity, prefix, length, serial): a number is the prefix and the next serial.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    /** The next number of the entity's rule, its serial padded with zeros to the rule's length; null when the entity has no rule. */
    public static String getNumber(String entityNumber, DynamicObject data, String orgId) {
        List<DynamicObject> rules = Store.query("bos_coderule", new QFilter[] {new QFilter("entity", "=", entityNumber)}, null);
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        long serial = rule.getLong("serial") + 1;
        rule.set("serial", serial);
        return rule.getString("prefix") + String.format("%0" + Math.max(1, rule.getInt("length")) + "d", serial);
    }
}
