/*
 * Conversions of loosely typed values (from maps and query rows).
 */
package kd.hrmp.hrobs.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 对象工具
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * A number or numeric text as a Long; null or blank gives null.
     */
    public static Long getLongValOfObject(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || StringUtils.isBlank(value.toString()) ? null : Long.valueOf(value.toString().trim());
    }
}
