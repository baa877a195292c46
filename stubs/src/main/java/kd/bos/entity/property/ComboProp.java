// Stand-in for the platform: a combo field with its items, in the order the form lists them.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicSimpleProperty {

    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, List<ValueMapItem> comboItems) {
        super(name, String.class, null);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return this.comboItems;
    }
}
