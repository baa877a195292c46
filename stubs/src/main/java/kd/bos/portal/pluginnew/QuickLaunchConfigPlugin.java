// Stand-in for the platform: the portal's quick-launch configuration plug-in, named only to log under it.
package kd.bos.portal.pluginnew;

import kd.bos.form.plugin.AbstractFormPlugin;

public class QuickLaunchConfigPlugin extends AbstractFormPlugin {
}
