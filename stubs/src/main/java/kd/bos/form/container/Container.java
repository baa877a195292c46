// Stand-in for the platform: a container control (panel) of a form.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class Container extends Control {

    /** The controls the container holds, as the form's control tree ({"items"}) lists them. */
    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        JSONArray children = ((FormView) this.view).metadata().item(this.key).getJSONArray("items");
        for (int i = 0; children != null && i < children.size(); i++) {
            items.add(this.view.getControl(children.getJSONObject(i).getString("key")));
        }
        return items;
    }
}
