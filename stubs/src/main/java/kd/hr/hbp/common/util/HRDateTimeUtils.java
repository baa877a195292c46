// Stand-in for the platform: HR date helpers.
package kd.hr.hbp.common.util;

import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    /** The milliseconds from the first date to the second. */
    public static long dateDiff(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    public static Date getNowDate() {
        return new Date();
    }
}
