// Stand-in for the platform: a control that shows HTML; its content is kept in its state ("text").
package kd.bos.form.control;

import kd.bos.standin.FormView;

public class Html extends Control {

    public void setConent(String content) {
        FormView.state(this.view, this.key).put("text", content);
    }
}
