/*
 * Before data binding, this plugin creates a MyTeamHomePagePlugin, resolves the workbench global
 * parameters from this view's page id, and passes the resulting parameter map to the "workbenchap"
 * workbench control.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.EventObject;

import kd.bos.ext.hr.metadata.form.control.Workbench;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamsContext;

/**
 * 我的团队首页 - 工作台容器表单插件。
 * <p>
 * 绑定数据前通过 MyTeamHomePagePlugin 解析全局参数（orgId 等），
 * 并通过工作台控件 workbenchap 的 setGlobalCustomParam 传入工作台。
 *
 */
public final class MyTeamHomeFormPlugin extends AbstractFormPlugin {

    /**
     * Only delegates to the base class; no extra setup happens before the form opens.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);

        // A new instance is created on each bind; the page plugin keeps no per-instance state,
        // only a static logger.
        MyTeamHomePagePlugin plugin = new MyTeamHomePagePlugin();
        WbGlobalParamBo wbGlobalParamBo = plugin.resolveGlobalParams(new ResolveGlobalParamsContext(this.getView().getPageId(), null, null));
        Workbench workbench = this.getView().getControl("workbenchap");
        workbench.setGlobalCustomParam(wbGlobalParamBo.getParamMap());

    }

}
