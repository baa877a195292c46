/*
 * Renders the scheme field, a comma-separated list of colors, as numbered swatches in the htmlap
 * HTML control. The swatches are redrawn when the form binds its data and each time scheme
 * changes. Each color is HTML-escaped before it goes into the markup. Copying a record clears its
 * issyspreset flag.
 */
package kd.hrmp.hrobs.formplugin.workbench.design;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public final class WbColorSchemeFormPlugin extends AbstractFormPlugin {
    /**
     * The style sheet and the open wrapper divs go first; swatch items are appended between this
     * head and HTML_TAIL.
     */
    private static final String HTML_HEAD = "<!DOCTYPE html>" +
            "<html><head><style>" +
            ".color-wrapper{padding:20px}" +
            ".color-list{display:flex;flex-wrap:wrap;gap:12px}" +
            ".color-item{position:relative;width:100px;height:100px;border-radius:8px;" +
            "box-shadow:0 3px 8px rgba(0,0,0,0.15);transition:transform 0.2s ease}" +
            ".color-item:hover{transform:translateY(-5px)}" +
            ".item-number{position:absolute;top:6px;left:6px;background:rgba(0,0,0,0.7);" +
            "color:white;width:20px;height:20px;border-radius:50%;display:flex;" +
            "align-items:center;justify-content:center;font-size:10px;font-weight:bold}" +
            ".color-value{position:absolute;bottom:6px;left:0;right:0;text-align:center;" +
            "background:rgba(255,255,255,0.9);margin:0 10px;padding:4px;border-radius:12px;" +
            "font-family:monospace;font-size:11px;font-weight:bold}" +
            "</style></head><body><div class=\"color-wrapper\"><div class=\"color-list\">";

    private static final String HTML_TAIL = "</div></div></body></html>";

    /**
     * Takes three format arguments: the color for the background, a 1-based index, and the color
     * again as the visible label.
     */
    private static final String COLOR_ITEM_TEMPLATE = "<div class=\"color-item\" style=\"background-color: %s;\">\n" +
            "    <div class=\"item-number\">%d</div>\n" +
            "    <div class=\"color-value\">%s</div>\n" +
            "</div>";


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String schemeValue = this.getModel().getDataEntity().getString("scheme");
        setHtml( schemeValue);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();

        if ("scheme".equals(propName)) {
            // Uses the new value from the first entry of the change set.
            String schemeValue = (String) e.getChangeSet()[0].getNewValue();
            setHtml( schemeValue);
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // A copied scheme starts with issyspreset set to false.
        this.getModel().setValue("issyspreset", false);
    }

    private void setHtml(String schemeValue) {
        // A blank value skips rendering, so the control keeps whatever it showed before. For
        // example, "#fff,#000" gives items 1 and 2. "#fff,,#000" gives an empty middle item.
        // "#fff,#000," gives two items, because split drops trailing empty strings. Spaces are not
        // trimmed.
        if (StringUtils.isNotBlank(schemeValue)) {
            String[] colors = schemeValue.split(",");
            StringBuilder builder = new StringBuilder();

            builder.append(HTML_HEAD);
            for (int i = 0; i < colors.length; i++) {
                builder.append(generateColorItem(colors[i], i + 1));
            }
            builder.append(HTML_TAIL);
            Html htmlAp = this.getView().getControl("htmlap");
            htmlAp.setConent(builder.toString());
        }
    }

    private String generateColorItem(String colorHex, int number) {
        // 颜色值来自用户输入，写入HTML前转义
        String safeColor = StringEscapeUtils.escapeHtml4(colorHex);
        return String.format(COLOR_ITEM_TEMPLATE,
                safeColor, number, safeColor);
    }


}
