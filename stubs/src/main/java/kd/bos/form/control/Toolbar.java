// Stand-in for the platform: a toolbar; a click on an item reaches its listeners unless one cancels it first.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListeners.add(listener);
    }

    /** Host side: the user clicks an item of the toolbar. */
    public void clickItem(String itemKey) {
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
        this.itemClickListeners.forEach(listener -> listener.beforeItemClick(before));
        if (!before.isCancel()) {
            ItemClickEvent event = new ItemClickEvent(this, itemKey);
            this.itemClickListeners.forEach(listener -> listener.itemClick(event));
        }
    }
}
