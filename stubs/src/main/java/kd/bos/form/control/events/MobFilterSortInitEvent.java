// Stand-in for the platform: a mobile list sets up the columns of its filter panel.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class MobFilterSortInitEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<FilterColumn> filterColumns;

    public MobFilterSortInitEvent(Object source, List<FilterColumn> filterColumns) {
        super(source);
        this.filterColumns = filterColumns;
    }

    /** The panel's column of the field; null when the panel has none. */
    public FilterColumn getFilterColumn(String fieldName) {
        return this.filterColumns.stream().filter(column -> column.getFieldName().equals(fieldName)).findFirst().orElse(null);
    }
}
