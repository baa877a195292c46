// Stand-in for the platform: the offline metadata of a control; createControl() gives the map the runtime builds it from.
package kd.bos.metadata.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.standin.Props;

public abstract class ControlAp<T> extends Props {

    public void setKey(String key) {
        put("key", key);
    }

    public void setId(String id) {
        put("id", id);
    }

    public void setName(LocaleString name) {
        put("name", name);
    }

    public void setStyle(Style style) {
        put("style", style);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    public void setFontSize(int fontSize) {
        put("fontSize", fontSize);
    }

    public void setForeColor(String foreColor) {
        put("foreColor", foreColor);
    }

    public void setBackColor(String backColor) {
        put("backColor", backColor);
    }

    public void setHeight(LocaleString height) {
        put("height", height);
    }

    public void setWidth(LocaleString width) {
        put("width", width);
    }

    public void setAlignSelf(String alignSelf) {
        put("alignSelf", alignSelf);
    }

    public void setClickable(boolean clickable) {
        put("clickable", clickable);
    }

    public void setCustomeStyles(String customStyles) {
        put("customStyles", customStyles);
    }

    /** The control as a map: its type, its properties and, for a container, its items. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = toMap();
        control.put("type", getClass().getSimpleName());
        return control;
    }

    public String getKey() {
        return (String) this.props.get("key");
    }

    public Style getStyle() {
        return (Style) this.props.get("style");
    }

    public String getId() {
        return (String) this.props.get("id");
    }
}
