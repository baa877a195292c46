// Stand-in for the platform: a page of a tab control; its caption is kept in its state ("text").
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.standin.FormView;

public class TabPage extends Container {

    public void setText(String text) {
        FormView.state(this.view, this.key).put("text", text);
    }

    public void setText(LocaleString text) {
        setText(text.getLocaleValue());
    }
}
