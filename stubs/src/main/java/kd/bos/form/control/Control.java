// Stand-in for the platform: a control of a form, known by its key; its state is kept by the view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.standin.FormView;

public class Control {

    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        this.clickListeners.add(listener);
    }

    /** Host side: the user clicks the control. */
    public void click() {
        for (ClickListener listener : new ArrayList<>(this.clickListeners)) {
            listener.click(new EventObject(this));
        }
    }

    /** Hidden by setVisible(false, key). */
    public boolean isInvisible() {
        return Boolean.FALSE.equals(FormView.state(this.view, this.key).get("visible"));
    }
}
