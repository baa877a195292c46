// Stand-in for the platform: the offline metadata of a button.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp {

    public void setButtonStyle(String buttonStyle) {
        put("buttonStyle", buttonStyle);
    }

    public void setfontClass(String fontClass) {
        put("fontClass", fontClass);
    }
}
