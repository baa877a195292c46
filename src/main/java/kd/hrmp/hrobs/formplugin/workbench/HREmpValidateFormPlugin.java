/*
 * Runs the same employee check as the portal home before opening, except when the form is shown as
 * a mobile preview.
 */
package kd.hrmp.hrobs.formplugin.workbench;

import java.util.Map;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;

/**
 * @desc 人员校验
 */
public final class HREmpValidateFormPlugin extends AbstractFormPlugin {
    private static final String ERR_MSG = "errMsg";
    private static final String BOOLEAN = "boolean";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        Map<String, Object> customParams = e.getFormShowParameter().getCustomParams();
        // Only the presence of the "mobilePreview" key matters, so even a null or false value
        // under it bypasses the check.
        if (customParams != null && customParams.containsKey("mobilePreview")) {
            return;
        }
        Map<String, Object> valid = IEmpInfoService.getInstance().empValidate();
        // Any flag other than Boolean.TRUE cancels opening and shows the service's "errMsg" text.
        if (!valid.get(BOOLEAN).equals(Boolean.TRUE)) {
            e.setCancel(true);
            e.setCancelMessage(valid.get(ERR_MSG).toString());
        }
    }
}
