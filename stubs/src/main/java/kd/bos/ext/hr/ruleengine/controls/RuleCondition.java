// Stand-in for the platform: the rule-engine condition control; its scene, condition text and page state are kept in its state ("scene", "value", "pageState").
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class RuleCondition extends Control {

    public void setScene(String scene) {
        FormView.state(this.view, this.key).put("scene", scene);
    }

    /** The condition text the control holds; null before one is set. */
    public String getValue() {
        return (String) FormView.state(this.view, this.key).get("value");
    }

    public void setValueAndUpdateControl(String value) {
        FormView.state(this.view, this.key).put("value", value);
    }

    /** "view" shows the condition read-only, "edit" lets the user change it. */
    public void setPageState(String pageState) {
        FormView.state(this.view, this.key).put("pageState", pageState);
    }

    /** Host side: the user edits the condition in the control. */
    public void enter(String value) {
        setValueAndUpdateControl(value);
    }
}
