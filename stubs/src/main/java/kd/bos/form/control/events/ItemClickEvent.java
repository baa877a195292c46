// Stand-in for the platform: an item of a toolbar was clicked.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String itemKey;

    public ItemClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return this.itemKey;
    }

    private String operationKey = "";

    public ItemClickEvent(Object source, String itemKey, String operationKey) {
        this(source, itemKey);
        this.operationKey = operationKey;
    }

    /** The operation the item runs; "" for none. */
    public String getOperationKey() {
        return this.operationKey;
    }
}
