// Stand-in for the platform: a label; its text is kept in the view's control state.
package kd.bos.form.control;

import kd.bos.standin.FormView;

public class Label extends Control {

    public void setText(String text) {
        FormView.state(this.view, this.key).put("text", text);
    }
}
