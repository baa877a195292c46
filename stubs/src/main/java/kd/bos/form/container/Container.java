// Stand-in for the platform: a container control (panel) of a form.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class Container extends Control {

    /** The controls added at runtime, as the maps of their offline metadata, kept in the state "items". */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> items() {
        return (List<Map<String, Object>>) FormView.state(this.view, this.key).computeIfAbsent("items", k -> new ArrayList<>());
    }

    public void addControls(List<Map<String, Object>> controls) {
        items().addAll(controls);
    }

    public void deleteControls(String... keys) {
        items().removeIf(control -> Arrays.asList(keys).contains(control.get("key")));
    }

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
