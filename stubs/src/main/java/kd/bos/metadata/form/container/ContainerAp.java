// Stand-in for the platform: the offline metadata of a container, with the controls it holds.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;

public abstract class ContainerAp extends ControlAp {

    private final List<ControlAp<?>> items = new ArrayList<>();

    protected ContainerAp() {
        put("items", this.items);
    }

    public List<ControlAp<?>> getItems() {
        return this.items;
    }
}
