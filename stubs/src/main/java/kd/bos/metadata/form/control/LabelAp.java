// Stand-in for the platform: the offline metadata of a label.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    public void setFontWeight(String fontWeight) {
        put("fontWeight", fontWeight);
    }

    public void setTextAlign(String textAlign) {
        put("textAlign", textAlign);
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        put("autoTextWrap", autoTextWrap);
    }
}
