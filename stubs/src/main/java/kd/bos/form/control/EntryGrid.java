// Stand-in for the platform: the grid of an entry; the selected rows are kept in the view's control state.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.PackageDataEvent;
import kd.bos.form.events.PackageDataListener;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.standin.FormView;

public class EntryGrid extends Control {

    public void selectRows(int rowIndex, boolean focus) {
        FormView.state(this.view, this.key).put("selectRows", new int[] {rowIndex});
        if (focus) {
            ((AbstractFormDataModel) this.view.getModel()).setEntryCurrentRowIndex(this.key, rowIndex);
        }
    }

    public int[] getSelectRows() {
        Object rows = FormView.state(this.view, this.key).get("selectRows");
        return rows == null ? new int[0] : (int[]) rows;
    }

    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();

    public void addPackageDataListener(PackageDataListener listener) {
        this.packageDataListeners.add(listener);
    }

    public void showOperateItems(String columnKey, int rowIndex, List<String> operationKeys) {
        operateItems(columnKey, rowIndex).addAll(operationKeys);
    }

    public void hideOperateItems(String columnKey, int rowIndex, List<String> operationKeys) {
        operateItems(columnKey, rowIndex).removeAll(operationKeys);
    }

    /** Host side: the links an operation column shows in a row, kept in the column's state "operateItems" by row. */
    @SuppressWarnings("unchecked")
    public Set<String> operateItems(String columnKey, int rowIndex) {
        Object rows = FormView.state(this.view, columnKey).computeIfAbsent("operateItems", k -> new HashMap<Integer, Set<String>>());
        return ((Map<Integer, Set<String>>) rows).computeIfAbsent(rowIndex, k -> new LinkedHashSet<>());
    }

    /** Host side: the client shows the grid; each row's operation columns are packed with all their links, and the listeners may hide some. */
    public void packageData() {
        DynamicObjectCollection rows = this.view.getModel().getEntryEntity(this.key);
        ((FormView) this.view).metadata().operationColumns(this.key).forEach((columnKey, operationKeys) -> {
            OperationColumn column = this.view.getControl(columnKey);
            for (int row = 0; row < rows.size(); row++) {
                List<OperationColItem> items = operationKeys.stream().map(OperationColItem::new).collect(Collectors.toList());
                PackageDataEvent event = new PackageDataEvent(column, rows.get(row), items);
                this.packageDataListeners.forEach(listener -> listener.packageData(event));
                Set<String> shown = operateItems(columnKey, row);
                shown.clear();
                items.stream().filter(OperationColItem::isVisible).forEach(item -> shown.add(item.getOperationKey()));
            }
        });
    }

    private final List<CellClickListener> cellClickListeners = new ArrayList<>();

    public void addCellClickListener(CellClickListener listener) {
        this.cellClickListeners.add(listener);
    }

    /** Host side: the user clicks (or double-clicks) a cell; the click makes its row the current one. */
    public void clickCell(String fieldKey, int row, boolean twice) {
        ((AbstractFormDataModel) this.view.getModel()).setEntryCurrentRowIndex(this.key, row);
        CellClickEvent event = new CellClickEvent(this, fieldKey, row);
        for (CellClickListener listener : new ArrayList<>(this.cellClickListeners)) {
            if (twice) {
                listener.cellDoubleClick(event);
            } else {
                listener.cellClick(event);
            }
        }
    }
}
