// Stand-in for the platform: the arguments of a mobile list's filter panel set-up.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.events.MobFilterSortInitEvent;

public class MobFilterSortInitArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient MobFilterSortInitEvent mobFilterSortInitEvent;

    public MobFilterSortInitArgs(Object source, MobFilterSortInitEvent mobFilterSortInitEvent) {
        super(source);
        this.mobFilterSortInitEvent = mobFilterSortInitEvent;
    }

    public MobFilterSortInitEvent getMobFilterSortInitEvent() {
        return this.mobFilterSortInitEvent;
    }
}
