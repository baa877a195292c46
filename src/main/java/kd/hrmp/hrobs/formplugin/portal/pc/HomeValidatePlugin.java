/*
 * Guards the PC home page. Before the page opens, it validates the current employee and runs the
 * privacy check, cancelling the open with the service's error message when validation fails. After
 * data creation it chooses between the main panel flexpanelap and the alternate panel
 * flexpanelap1. When source is "hrom", the checks are skipped and only flexpanelap1 is hidden.
 * When the isAgree parameter is false, the main panel is hidden and the privacy form opens
 * modally. On return, closedCallBack either reveals the main panel or closes the page.
 */
package kd.hrmp.hrobs.formplugin.portal.pc;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;
import kd.hrmp.hrobs.formplugin.utils.PrivacyUtils;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

/**
 * PC端首页员工校验插件
 */
public final class HomeValidatePlugin extends AbstractFormPlugin {
    
    private static final Log LOG = LogFactory.getLog(HomeValidatePlugin.class);

    private static final String ERR_MSG = "errMsg";
    private static final String FLEXPANELAP = "flexpanelap";
    private static final String FLEXPANELAP1 = "flexpanelap1";
    private static final String HROBS_PC_PRIVACY = "hrobs_pc_privacy";
    private static final String IS_AGREE = "isAgree";

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // 来源为hrom的不进行校验
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        String source = formShowParameter.getCustomParam("source");
        if (HRStringUtils.equals(source, "hrom")) {
            return;
        }
        
        Map<String, Object> valid = IEmpInfoService.getInstance().empValidate();
        LOG.info(MessageFormat.format("IEmpInfoService.empValidate,response:{0}", valid));
        // Only a value equal to Boolean.TRUE under "boolean" lets the page open. Any other value
        // cancels the open and shows the text stored under errMsg.
        if (!valid.get("boolean").equals(Boolean.TRUE)) {
        	evt.setCancel(true);
        	evt.setCancelMessage(valid.get(ERR_MSG).toString());
            return;
        }
        // The privacy check runs only after employee validation has passed.
        PrivacyUtils.handlePrivacyCheck(evt);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    	 super.afterCreateNewData(e);
         FormShowParameter formShowParameter = this.getView().getFormShowParameter();
         String source = formShowParameter.getCustomParam("source");
         if (HRStringUtils.equals(source, "hrom")) {
             this.getView().setVisible(false, FLEXPANELAP1);
             return;
         }

         Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
         // Only an explicit Boolean.FALSE starts the privacy flow. A missing isAgree falls to the
         // else branch, which shows the main panel by hiding flexpanelap1.
         if (customParams != null && Boolean.FALSE.equals(customParams.get(IS_AGREE))) {
            this.getView().setVisible(false, FLEXPANELAP);
            // closedCallBack reacts only to the action id "hrobs_pc_privacy" when this form
            // closes.
            ShowFormUtils.showForm(this.getView(), HROBS_PC_PRIVACY, ShowType.Modal, customParams, "pc");
         } else {
        	 this.getView().setVisible(false, FLEXPANELAP1);
         }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		if(HRStringUtils.equals(e.getActionId(), HROBS_PC_PRIVACY)) {
			// A true result reveals the main panel and hides the alternate one. A null or false
			// result closes the home page, so declining the privacy form means leaving the page.
			Boolean isAgree = (Boolean)e.getReturnData();
			LOG.info("HSSCPortalRoutePlugin isAgree:{}", isAgree);
			if (isAgree != null && isAgree == true) {
				this.getView().setVisible(true, FLEXPANELAP);
				this.getView().setVisible(false, FLEXPANELAP1);
			} else {
				this.getView().close();
			}
		}
	}

}
