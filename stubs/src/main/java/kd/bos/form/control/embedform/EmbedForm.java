// Stand-in for the platform: an embedded form control; its caption and form come from the form's control tree ({"key", "name", "formId"}).
package kd.bos.form.control.embedform;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.standin.FormView;

public class EmbedForm extends Control {

    public LocaleString getName() {
        return new LocaleString(((FormView) this.view).metadata().item(this.key).getString("name"));
    }

    /** Host side: the embedded form comes into view and loads its form, unless a plug-in of the view cancels it. */
    public void show() {
        String formId = ((FormView) this.view).metadata().item(this.key).getString("formId");
        FormShowParameter parameter = null;
        if (formId != null) {
            parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey(this.key);
        }
        BeforeShowEmbedFormEvent event = new BeforeShowEmbedFormEvent(this, parameter);
        ((FormView) this.view).fire(plugin -> {
            if (plugin instanceof EmbedFormListener) {
                ((EmbedFormListener) plugin).beforeShowEmbedForm(event);
            }
        });
        if (!event.isCancel() && parameter != null) {
            this.view.showForm(parameter);
        }
    }
}
