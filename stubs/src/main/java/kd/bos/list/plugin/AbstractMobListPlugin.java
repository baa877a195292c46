// Stand-in for the platform: the base of mobile list plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;

public abstract class AbstractMobListPlugin extends AbstractListPlugin {

    public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
    }
}
