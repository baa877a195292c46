/*
 * Prepares a mobile confirmation bill for either a workplace or a phone number, chosen by the
 * teamConfirmType custom parameter. The section for the other kind is hidden and the value passed
 * in is copied into the model. Before client commands run, the phoneNo parameter is added to their
 * map.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class TeamConfirmMobFormPlugin extends AbstractMobBillPlugIn {

    private static final Log LOGGER = LogFactory.getLog(TeamConfirmMobFormPlugin.class);

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        IFormView view = getView();

        String teamConfirmType = view.getFormShowParameter().getCustomParam("teamConfirmType");
        // Without a type nothing is hidden or filled, and both sections stay as designed.
        if (teamConfirmType==null) {
            return;
        }
        LOGGER.info("teamConfirmType：{}",teamConfirmType);
        if ("workplace".equals(teamConfirmType)) {
            view.setVisible(false, "phoneflex");
            getModel().setValue("workplace", view.getFormShowParameter().getCustomParam("workplace"));
            view.updateView("workplace");
        }else if ("phoneNo".equals(teamConfirmType)) {
            view.setVisible(false, "workplaceflex");
            getModel().setValue("phone", view.getFormShowParameter().getCustomParam("phoneNo"));
            view.updateView("phone");
        }

    }

    public void beforeExecClientCmd(Map<String, Object> map, String operateKey) {
        String phone = getView().getFormShowParameter().getCustomParam("phoneNo") ;
        map.put("phoneNo",phone);
    }
}
