/*
 * Puts the configured card title into the template's title label before data binding. It reads
 * cardId from the form's custom parameters as a Long, and leaves the label unchanged when there is
 * no id or the title is empty.
 */
package kd.hrmp.hrobs.formplugin.portal.pc;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;

public final class PcCustomTemplatePlugin extends HRDataBaseEdit {

    private static final String TITLELABELAP = "titlelabelap";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Here cardId is read as a Long from the form's custom parameters. PcCommonAppPlugin reads
        // it as a String from the open style instead.
        Long cardId = formShowParameter.getCustomParam("cardId");
        if (cardId == null) {
            return;
        }
        String title = IAppConfigService.getInstance().getCardTitle(cardId);
        if (HRStringUtils.isEmpty(title)) {
            return;
        }
        Label label = this.getControl(TITLELABELAP);
        label.setText(title);
    }

}
