// Stand-in for the platform: the offline metadata of a vector (font) icon.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {

    public void setfontClass(String fontClass) {
        put("fontClass", fontClass);
    }
}
