// Stand-in for the platform: the edit of a base data field, with its F7 list of the records of the referenced entity.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        this.beforeF7SelectListeners.add(listener);
    }

    /** Host side: the user opens the F7 list of the field in a row; it lists the referenced entity's records under the listeners' filter. */
    public ListView openF7(int row) {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, getProperty(), row);
        new ArrayList<>(this.beforeF7SelectListeners).forEach(listener -> listener.beforeF7Select(event));
        ListShowParameter list = (ListShowParameter) event.getFormShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(((FormView) this.view).metadata().reference(this.key));
        list.setParentPageId(this.view.getPageId());
        return (ListView) Host.open(list);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        this.afterF7SelectListeners.add(listener);
    }

    /**
     * Host side: the user opens the F7 list, which shows the referenced entity's records under the plug-ins' filters,
     * and picks the record of this primary key; the field then holds it.
     */
    public void pick(Object pk) {
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(this, getProperty(), 0);
        this.beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(before));
        List<QFilter> filters = new ArrayList<>(before.getCustomQFilters());
        filters.add(new QFilter("id", "=", pk));
        String entity = ((FormView) this.view).metadata().reference(this.key);
        if (Store.query(entity, filters.toArray(new QFilter[0]), null).isEmpty()) {
            throw new IllegalStateException("the F7 list of " + this.key + " does not show " + pk);
        }
        this.view.getModel().setValue(this.key, pk);
        AfterF7SelectEvent after = new AfterF7SelectEvent(this);
        this.afterF7SelectListeners.forEach(listener -> listener.afterF7Select(after));
    }
}
