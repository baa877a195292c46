// Stand-in for the platform: keeps private values out of logs.
package kd.hr.hbp.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LogPrivacyUtil {

    private LogPrivacyUtil() {
    }

    /** A copy of the map without the private keys; null stays null. */
    public static Map<String, Object> filterPrivacyProp(Map<String, Object> values, List<String> privateKeys) {
        if (values == null) {
            return null;
        }
        Map<String, Object> copy = new HashMap<>(values);
        copy.keySet().removeAll(privateKeys);
        return copy;
    }
}
