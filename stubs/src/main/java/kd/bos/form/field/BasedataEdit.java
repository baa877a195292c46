// Stand-in for the platform: the edit of a base data field, whose F7 list tells its listeners before it opens.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        this.beforeF7SelectListeners.add(listener);
    }

    /** Host side: the user opens the F7 list of the field in a row; it lists the referenced entity's records under the listeners' filter. */
    public ListView openF7(int row) {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, row);
        new ArrayList<>(this.beforeF7SelectListeners).forEach(listener -> listener.beforeF7Select(event));
        ListShowParameter list = (ListShowParameter) event.getFormShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(((FormView) this.view).metadata().reference(this.key));
        list.setParentPageId(this.view.getPageId());
        return (ListView) Host.open(list);
    }
}
