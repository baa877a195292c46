/*
 * Makes a scheme layout read-only when its own portal scheme is system-preset. After binding, and
 * only in EDIT status, it checks the referenced scheme's preset flag and switches both the form
 * and the bill to VIEW. No repository lookup is needed.
 */
package kd.hrmp.hrobs.formplugin.web;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 预制方案布局编辑界面
 */
public final class SchemeLayoutFieldLockEdit extends HRDataBaseEdit {
    public static final String PORTALSCHEME = "portalscheme";

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        final FormShowParameter form = this.getView().getFormShowParameter();
        if (form.getStatus().equals(OperationStatus.EDIT)) {
            final DynamicObject dynamicObject = this.getModel().getDataEntity();
            // The scheme is read from the layout's own reference, so a single flag decides the
            // lock.
            final DynamicObject portalscheme = dynamicObject.getDynamicObject(PORTALSCHEME);
            final boolean issyspreset = portalscheme.getBoolean("issyspreset");
            if (issyspreset) {
                // Both the show parameter and the bill status are set to VIEW so that they stay
                // consistent. A layout of a scheme that is not preset stays editable.
                form.setStatus(OperationStatus.VIEW);
                ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
            }
        }
    }
}
