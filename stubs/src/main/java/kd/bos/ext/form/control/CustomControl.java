// Stand-in for the platform: a control drawn by the client's own script; the data sent to it is kept in its state ("data").
package kd.bos.ext.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class CustomControl extends Control {

    public void setData(Map<String, Object> data) {
        FormView.state(this.view, this.key).put("data", data);
    }
}
