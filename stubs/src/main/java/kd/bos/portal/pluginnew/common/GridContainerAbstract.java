// Stand-in for the platform: the base of portal pages laid out in a grid container; it hears the main tab's selection.
package kd.bos.portal.pluginnew.common;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class GridContainerAbstract extends AbstractFormPlugin implements TabSelectListener {

    @Override
    public void tabSelected(TabSelectEvent event) {
    }
}
