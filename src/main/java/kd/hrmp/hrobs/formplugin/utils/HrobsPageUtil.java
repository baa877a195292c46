/*
 * Builders of offline control metadata that take plain strings for the flex settings, beside the
 * enum-based CustomControlUtils, to which they hand on the common parts.
 */
package kd.hrmp.hrobs.formplugin.utils;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;

public class HrobsPageUtil {

    /**
     * A flex panel with the key; margin, padding, border, width and height are set when given.
     */
    public static FlexPanelAp customFlexPane(String key, Margin margin, Padding padding, Border border, String width, String height) {
        return CustomControlUtils.customFlexPane(key, margin, padding, border, width, height);
    }

    public static void setFlexGrowAndShrink(FlexPanelAp flexPanelAp, int grow, int shrink) {
        CustomControlUtils.setControlApGrowAndShrink(flexPanelAp, grow, shrink);
    }

    /**
     * Sets the main axis, wrapping, and the alignment on both axes, as CSS flex values ("column",
     * "flex-start", "center", ...).
     */
    public static void setFlexDirection(FlexPanelAp flexPanelAp, String direction, boolean flexWrap, String justifyContent, String alignItems) {
        flexPanelAp.setDirection(direction);
        flexPanelAp.setWrap(flexWrap);
        flexPanelAp.setJustifyContent(justifyContent);
        flexPanelAp.setAlignItems(alignItems);
    }

    /**
     * A label with the key and name; a font size of 0 and an empty colour keep the defaults.
     */
    public static LabelAp customLabel(String key, LocaleString name, int fontSize, String foreColor) {
        LabelAp labelAp = new LabelAp();
        CustomControlUtils.setControlApKeyAndName(labelAp, key, name);
        CustomControlUtils.setControlApSimpleStyle(labelAp, fontSize, foreColor, null, null, null);
        return labelAp;
    }
}
