// Stand-in for the platform: the base of mobile list plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.form.events.MobFilterSortInitArgs;

public abstract class AbstractMobListPlugin extends AbstractListPlugin implements IMobListPlugin {

    public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
    }

    @Override
    public void mobFilterSortInit(MobFilterSortInitArgs args) {
    }
}
