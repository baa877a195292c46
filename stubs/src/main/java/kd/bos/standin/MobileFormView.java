// Stand-in for the platform: an open mobile form.
package kd.bos.standin;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class MobileFormView extends FormView implements IMobileView {

    public MobileFormView(FormShowParameter parameter, List<? extends AbstractFormPlugin> plugins) {
        super(parameter, parameter.getFormId(), plugins);
    }
}
