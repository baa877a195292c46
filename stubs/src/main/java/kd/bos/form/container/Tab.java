// Stand-in for the platform: a tab control; its current page is kept in its state ("currentTab").
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.standin.FormView;

public class Tab extends Container {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        this.tabSelectListeners.add(listener);
    }

    public String getCurrentTab() {
        return (String) FormView.state(this.view, this.key).get("currentTab");
    }

    /** Marks the page current without telling the listeners. */
    public void selectTab(String tabPageKey) {
        FormView.state(this.view, this.key).put("currentTab", tabPageKey);
    }

    /** Activates the page; the client then reports the selection, so the listeners hear it. */
    public void activeTab(String tabPageKey) {
        select(tabPageKey);
    }

    /** Host side: the user selects a page of the tab. */
    public void select(String tabPageKey) {
        selectTab(tabPageKey);
        TabSelectEvent event = new TabSelectEvent(this, tabPageKey);
        new ArrayList<>(this.tabSelectListeners).forEach(listener -> listener.tabSelected(event));
    }
}
