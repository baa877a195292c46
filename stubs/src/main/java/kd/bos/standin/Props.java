// Stand-in for the platform: the stand-in's base of offline metadata (controls and styles), named properties that become plain maps.
package kd.bos.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;

public class Props {

    protected final Map<String, Object> props = new LinkedHashMap<>();

    protected void put(String name, Object value) {
        this.props.put(name, value);
    }

    /** Host side: the properties as plain maps, lists and texts. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        this.props.forEach((name, value) -> map.put(name, plain(value)));
        return map;
    }

    private static Object plain(Object value) {
        if (value instanceof Props) {
            return ((Props) value).toMap();
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(Props::plain).collect(Collectors.toList());
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }
}
