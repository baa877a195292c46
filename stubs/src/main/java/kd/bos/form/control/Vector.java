// Stand-in for the platform: a vector icon control; a click reaches its click listeners.
package kd.bos.form.control;

import kd.bos.standin.FormView;

public class Vector extends Control {

    public void setFontClass(String fontClass) {
        FormView.state(this.view, this.key).put("fontClass", fontClass);
    }
}
