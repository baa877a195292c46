// Stand-in for the platform: a mobile list was pulled down and read its rows again.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterMobileListPushDownRefreshEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public AfterMobileListPushDownRefreshEvent(Object source) {
        super(source);
    }
}
