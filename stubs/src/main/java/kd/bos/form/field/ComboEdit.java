// Stand-in for the platform: the edit of a combo field; the items it offers are kept in its state ("items").
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.standin.FormView;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        FormView.state(this.view, this.key).put("items", new ArrayList<>(items));
    }
}
