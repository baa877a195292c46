// Stand-in for the platform: the base of HR bill edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class HRCoreBaseBillEdit extends AbstractFormPlugin {
}
