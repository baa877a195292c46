// Stand-in for the platform: the grid of an entry; the selected rows are kept in the view's control state.
package kd.bos.form.control;

import kd.bos.standin.FormView;

public class EntryGrid extends Control {

    public void selectRows(int rowIndex, boolean focus) {
        FormView.state(this.view, this.key).put("selectRows", new int[] {rowIndex});
    }

    public int[] getSelectRows() {
        Object rows = FormView.state(this.view, this.key).get("selectRows");
        return rows == null ? new int[0] : (int[]) rows;
    }
}
