// Stand-in for the platform: the style of an offline control (margin, padding, border).
package kd.bos.metadata.form;

import kd.bos.standin.Props;

public class Style extends Props {

    public void setMargin(Margin margin) {
        put("margin", margin);
    }

    public void setPadding(Padding padding) {
        put("padding", padding);
    }

    public void setBorder(Border border) {
        put("border", border);
    }
}
