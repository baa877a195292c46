/*
 * Conversions of loosely typed values (from maps and query rows).
 */
package kd.hrmp.hrobs.common.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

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

    /**
     * Null, blank text, and an empty collection, map or array are empty.
     */
    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return StringUtils.isBlank((CharSequence) value);
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value != null && value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return value == null;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * The value as text; null stays null.
     */
    public static String getStringValOfObject(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * A number or numeric text as an int; null or blank gives 0.
     */
    public static int getIntValOfObject(Object value) {
        Long longValue = getLongValOfObject(value);
        return longValue == null ? 0 : longValue.intValue();
    }

    /**
     * A JSON array as a list of that type, "[100,200]" giving [100L, 200L]; null or blank gives null.
     */
    public static <T> List<T> getObjectsFromJSONStr(String json, Class<T> type) {
        return StringUtils.isBlank(json) ? null : JSON.parseArray(json, type);
    }

    /**
     * A check box value as a boolean: true, "true" or "1" is true; null and anything else false.
     */
    public static boolean getBooleanValOfObject(Object value) {
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }
}
