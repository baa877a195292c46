// Stand-in for the platform: the HR date helpers; dates print and parse as "yyyy-MM-dd HH:mm:ss" (a bare "yyyy-MM-dd" parses too).
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.standin.Values;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    /** The milliseconds from the first date to the second. */
    public static long dateDiff(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static Date parseDate(String text) {
        return Values.toDate(text);
    }

    public static Date getNowDate() {
        return new Date();
    }
}
