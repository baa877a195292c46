// Stand-in for the platform: the portal's grid container; the layout it was reset to is kept in the control state.
package kd.bos.ext.form.container;

import kd.bos.form.container.Container;
import kd.bos.standin.FormView;

public class GridContainer extends Container {

    public void reset(String layout) {
        FormView.state(this.view, this.key).put("layout", layout);
    }
}
