// Stand-in for the platform: the grid of a list; checking rows from the server is echoed back by the client as one more row click. In a form it shows the records of its bill form (the form metadata's "billForms").
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public class BillList extends Control {

    private String billFormId;

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void selectRows(int[] rowKeys) {
        ((ListView) this.view).checkRows(rowKeys);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) this.view).selection();
    }

    /** The list reads its rows again. */
    public void refreshData() {
        ((ListView) this.view).refresh();
    }

    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public void addSetFilterListener(SetFilterListener listener) {
        this.setFilterListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        this.hyperLinkClickListeners.add(listener);
    }

    /** Host side: the rows the grid of a form shows, its bill form's records under the filters its listeners set. */
    public List<DynamicObject> rows() {
        SetFilterEvent event = new SetFilterEvent(this);
        this.setFilterListeners.forEach(listener -> listener.setFilter(event));
        event.getQFilters().add(this.filter);
        String entity = this.billFormId != null ? this.billFormId : ((FormView) this.view).metadata().billFormOf(this.key);
        return Store.query(entity, event.getQFilters().toArray(new QFilter[0]), event.getOrderBy());
    }

    /** Host side: the user clicks the hyperlink of a field in the row of this primary key. */
    public void clickHyperLink(String fieldName, Object primaryKey) {
        ListSelectedRow row = shownRow(primaryKey);
        BillListHyperLinkClickEvent event = new BillListHyperLinkClickEvent(this, fieldName, row.getRowKey(), row);
        this.hyperLinkClickListeners.forEach(listener -> listener.hyperLinkClick(event));
    }

    /** The row of this primary key among the rows the grid shows. */
    private ListSelectedRow shownRow(Object primaryKey) {
        List<DynamicObject> rows = rows();
        for (int rowKey = 0; rowKey < rows.size(); rowKey++) {
            if (Values.same(rows.get(rowKey).getPkValue(), primaryKey)) {
                return new ListSelectedRow(rows.get(rowKey).getPkValue(), null, rowKey);
            }
        }
        throw new IllegalStateException("the list shows no row " + primaryKey);
    }

    private QFilter filter;
    private ListSelectedRow currentRow;

    /** The grid of a form shows only the records that meet the filter. */
    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    /** The row the user tapped last in the grid of a form; null when there is none. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return this.currentRow;
    }

    /** Host side: the user taps a control (a card) in the row of this primary key of the grid of a form; the row becomes current first. */
    public void tapRow(String key, Object primaryKey) {
        this.currentRow = shownRow(primaryKey);
        this.view.getControl(key).click();
    }
}
