// Stand-in for the platform: the base of HR query lists; it adds nothing to the list plug-in.
package kd.hr.hbp.formplugin.web.query;

import kd.bos.list.plugin.AbstractListPlugin;

public class QueryListPlugin extends AbstractListPlugin {
}
