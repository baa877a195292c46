// Stand-in for the platform: the HR workbench control; the global parameters it is given are kept in its state ("globalCustomParam").
package kd.bos.ext.hr.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class Workbench extends Control {

    public void setGlobalCustomParam(Map<String, Object> params) {
        FormView.state(this.view, this.key).put("globalCustomParam", params);
    }
}
