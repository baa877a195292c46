// Stand-in for the platform: HR JSON helpers, handed on to fastjson.
package kd.hr.hbp.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    /** A JSON object (or any object JSON can write) as a map of plain values. */
    public static Map<String, Object> convertJSONObjectToMap(Object json) {
        return JSON.parseObject(JSON.toJSONString(json));
    }
}
