// Stand-in for the platform: date settings of the system; its time zone is this machine's.
package kd.bos.service;

import java.util.TimeZone;

public final class KDDateUtils {

    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
