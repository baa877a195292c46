/*
 * Sorts the group list by index ascending, breaking ties with the most recently modified first.
 */
package kd.hrmp.hrobs.formplugin.appgroup;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 应用组
 *
 */
public final class AppGroupListPlugin extends AbstractListPlugin {
	
	@Override
	public void setFilter(SetFilterEvent event) {
		event.setOrderBy("index asc,modifytime desc");
	}
	
}
