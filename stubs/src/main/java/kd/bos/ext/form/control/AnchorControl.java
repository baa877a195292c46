// Stand-in for the platform: an anchor control; the items it shows are kept in its state ("items").
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class AnchorControl extends Control {

    /** The items replace those shown before. */
    public void addItems(List<AnchorItems> items) {
        FormView.state(this.view, this.key).put("items", new ArrayList<>(items));
    }
}
