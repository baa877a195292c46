// Stand-in for the platform: a search box.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        this.enterListeners.add(listener);
    }

    /** Host side: the user enters a text and presses enter. */
    public void enter(String text) {
        SearchEnterEvent event = new SearchEnterEvent(this, text);
        new ArrayList<>(this.enterListeners).forEach(listener -> listener.search(event));
    }
}
