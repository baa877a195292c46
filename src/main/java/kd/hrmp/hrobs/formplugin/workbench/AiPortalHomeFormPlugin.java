/*
 * Gates the portal home form on an employee check and hides several floating controls before data
 * is bound; preOpenForm cancels the open when the check fails, so beforeBindData only runs for
 * forms that were allowed to open.
 */
package kd.hrmp.hrobs.formplugin.workbench;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;

/**
 * 工作台
 */
public final class AiPortalHomeFormPlugin extends AbstractFormPlugin {

    private static final String ERR_MSG = "errMsg";
    private static final String BOOLEAN = "boolean";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The service map carries a flag under "boolean" and a message under "errMsg"; any flag
        // other than Boolean.TRUE cancels opening.
        Map<String, Object> valid = IEmpInfoService.getInstance().empValidate();
        if (!valid.get(BOOLEAN).equals(Boolean.TRUE)) {
            e.setCancel(true);
            e.setCancelMessage(valid.get(ERR_MSG).toString());
            return;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 隐藏ai组件
        super.beforeBindData(e);
        getView().setVisible(false, "kdxk_flexpanelap", "kdxk_custedittool", "floatmenu", "floatmenupanelap");
    }
}
