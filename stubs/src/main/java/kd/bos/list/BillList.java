// Stand-in for the platform: the grid of a list; checking rows from the server is echoed back by the client as one more row click.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.standin.ListView;

public class BillList extends Control {

    private String billFormId;

    public String getBillFormId() {
        return this.billFormId;
    }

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
}
