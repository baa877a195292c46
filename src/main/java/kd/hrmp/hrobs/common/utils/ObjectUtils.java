/*
 * Conversions of loosely typed values (from maps and query rows).
 */
package kd.hrmp.hrobs.common.utils;

import java.util.List;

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
     * A JSON array as a list of that type, "[100,200]" giving [100L, 200L]; null or blank gives null.
     */
    public static <T> List<T> getObjectsFromJSONStr(String json, Class<T> type) {
        return StringUtils.isBlank(json) ? null : JSON.parseArray(json, type);
    }

    /**
     * Not null, and not an empty text, collection, map or array.
     */
    public static boolean isNotEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isNotEmpty(value);
    }
}
