// Stand-in for the platform: shared-service object conversions.
package kd.sdk.ssc.hstc.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** The value as text; null stays null. */
    public static String getStringValOfObject(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
