// Stand-in for the platform: a toolbar; a click on an item reaches its listeners unless one cancels it first.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.standin.FormView;

public class Toolbar extends Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListeners.add(listener);
    }

    /** Host side: the user clicks an item of the toolbar; then the operation the item names in the metadata runs. */
    public void clickItem(String itemKey) {
        String operationKey = ((FormView) this.view).metadata().itemOperation(itemKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
        this.itemClickListeners.forEach(listener -> listener.beforeItemClick(before));
        if (!before.isCancel()) {
            ItemClickEvent event = new ItemClickEvent(this, itemKey, operationKey);
            this.itemClickListeners.forEach(listener -> listener.itemClick(event));
            if (!operationKey.isEmpty()) {
                this.view.invokeOperation(operationKey);
            }
        }
    }
}
