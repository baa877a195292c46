// Stand-in for the platform: a list builds the filter of a column; plug-ins may remove items of a combo column.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ListColumnCompareTypesSetEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String listFieldKey;
    private final transient List<ValueMapItem> comboItems;

    public ListColumnCompareTypesSetEvent(Object source, String listFieldKey, List<ValueMapItem> comboItems) {
        super(source);
        this.listFieldKey = listFieldKey;
        this.comboItems = comboItems;
    }

    public String getListFieldKey() {
        return this.listFieldKey;
    }

    public List<ValueMapItem> getComboItems() {
        return this.comboItems;
    }
}
