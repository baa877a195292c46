// Stand-in for the platform: emptiness of any value, handed on to commons-lang3.
package kd.bos.dataentity.utils;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** Null, or an empty text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
