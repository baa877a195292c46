// Stand-in for the platform: a vector icon control; a click reaches its click listeners.
package kd.bos.form.control;

import kd.bos.entity.Tips;
import kd.bos.standin.FormView;

public class Vector extends Control {

    public void setFontClass(String fontClass) {
        FormView.state(this.view, this.key).put("fontClass", fontClass);
    }

    /** The tips are kept in its state ("tips"). */
    public void addTips(Tips tips) {
        FormView.state(this.view, this.key).put("tips", tips);
    }
}
