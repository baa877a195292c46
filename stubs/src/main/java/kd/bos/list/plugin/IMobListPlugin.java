// Stand-in for the platform: a plug-in of a mobile list, told when the list sets up its filter panel.
package kd.bos.list.plugin;

import kd.bos.form.events.MobFilterSortInitArgs;

public interface IMobListPlugin {

    void mobFilterSortInit(MobFilterSortInitArgs args);
}
