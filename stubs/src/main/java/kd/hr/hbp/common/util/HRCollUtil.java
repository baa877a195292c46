// Stand-in for the platform: HR collection checks, handed on to commons-collections4.
package kd.hr.hbp.common.util;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public final class HRCollUtil {

    private HRCollUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
