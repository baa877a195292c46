// Stand-in for the platform: an embedded form is about to show its form; a listener may cancel it.
package kd.bos.form.control.embedform;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowEmbedFormEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient FormShowParameter showParameter;
    private boolean cancel;

    public BeforeShowEmbedFormEvent(EmbedForm source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    public FormShowParameter getShowParameter() {
        return this.showParameter;
    }

    public boolean isCancel() {
        return this.cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
