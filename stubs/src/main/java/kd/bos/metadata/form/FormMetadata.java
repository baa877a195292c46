// Stand-in for the platform: the runtime metadata of a form, its control tree built from {"items": [{"key", "type", "name", "items"}]}.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.ContainerAp;

public class FormMetadata {

    private static final String[] PACKAGES = {"kd.bos.metadata.form.container.", "kd.bos.metadata.form.control.", "kd.bos.metadata.form.control.embedform."};

    private final List<ControlAp<?>> items;

    /** Host side: the metadata of these items. */
    public FormMetadata(JSONArray items) {
        this.items = build(items);
    }

    public List<ControlAp<?>> getItems() {
        return this.items;
    }

    private static List<ControlAp<?>> build(JSONArray items) {
        List<ControlAp<?>> built = new ArrayList<>();
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            ControlAp<?> ap = newAp(item.getString("type"));
            ap.setKey(item.getString("key"));
            ap.setName(new LocaleString(item.getString("name")));
            if (ap instanceof ContainerAp) {
                ((ContainerAp) ap).getItems().addAll(build(item.getJSONArray("items")));
            }
            built.add(ap);
        }
        return built;
    }

    private static ControlAp<?> newAp(String type) {
        for (String pkg : PACKAGES) {
            try {
                return (ControlAp<?>) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("control metadata " + type, e);
            }
        }
        throw new IllegalStateException("no control metadata " + type);
    }
}
