// Stand-in for the platform: hears a list control about to query its rows.
package kd.bos.form.events;

public interface SetFilterListener {

    void setFilter(SetFilterEvent event);
}
