/*
 * Covers the workbench app group form. A new group gets its display index filled in without the
 * record counting as changed, and a preset group opened for editing falls back to view-only in
 * both the show parameter and the bill status.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class WbAppGroupFormPluginTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        // The highest index is 9, on the non-preset group 2, so the next index is 9 + 1 = 10. The
        // preset flag does not keep group 1 out of that maximum either way.
        Store.load("{\"hrobs_wbappgroup\": [{\"id\": 1, \"index\": 4, \"issyspreset\": true}, {\"id\": 2, \"index\": 9, \"issyspreset\": false}]}");
    }

    @Test
    void newGroupGetsNextIndexWithoutBeingChanged() {
        FormView view = Host.openForm("hrobs_wbappgroup", OperationStatus.ADDNEW, new WbAppGroupFormPlugin());
        assertEquals(10, view.getModel().getValue("index"));
        // The default index must be written without setting the business-changed flag, so a
        // freshly opened, untouched form reads as unchanged.
        assertFalse(view.getModel().getDataEntity().getDataEntityState().isBizChanged());
    }

    @Test
    void presetGroupOpensInViewOnly() {
        FormView preset = Host.openBill("hrobs_wbappgroup", 1L, OperationStatus.EDIT, new WbAppGroupFormPlugin());
        assertEquals(OperationStatus.VIEW, preset.getFormShowParameter().getStatus());
        assertEquals(BillOperationStatus.VIEW, preset.getBillStatus());
        // Group 2 is not preset and keeps the EDIT status it was opened with.
        FormView own = Host.openBill("hrobs_wbappgroup", 2L, OperationStatus.EDIT, new WbAppGroupFormPlugin());
        assertEquals(BillOperationStatus.EDIT, own.getBillStatus());
    }
}
