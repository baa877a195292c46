/*
 * Before the form opens, stores the fixed value hraia as the checkRightAppId custom parameter on
 * its show parameter.
 */
package kd.hrmp.hrobs.formplugin.team;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 移动端我的团队设置权限
 */
public final class MyTeamRightFormPlugin extends AbstractFormPlugin {


    @Override
    public void preOpenForm(PreOpenFormEventArgs eventArgs) {
        super.preOpenForm(eventArgs);
        eventArgs.getFormShowParameter().setCustomParam("checkRightAppId", "hraia");
    }
}
