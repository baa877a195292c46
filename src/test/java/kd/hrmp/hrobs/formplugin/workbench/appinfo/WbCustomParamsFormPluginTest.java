/*
 * Checks the round trip between a row of the app info entry grid and the custom params dialog.
 * Clicking the params_tag cell opens the dialog, which lists the row's JSON as name and value
 * rows. OK writes the edited JSON back to the same row and closes.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

class WbCustomParamsFormPluginTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void dialogReturnsTheEditedParamsToTheClickedRow() {
        FormView app = Host.openForm("hrobs_wbappinfo", OperationStatus.ADDNEW, new WbAppInfoFormPlugin());
        // Row 1, the mobile row, is used so that writing to the wrong row would show up as a value
        // on row 0.
        app.getModel().setValue("params_tag", "{\"zone\":\"east\"}", 1);
        ((EntryGrid) app.getControl("entryentity")).clickCell("params_tag", 1, false);
        FormShowParameter dialog = app.shownForms().get(0);
        assertEquals("hrobs_wbcustomparams", dialog.getFormId());

        FormView params = Host.open(dialog, new WbCustomParamsFormPlugin());
        assertEquals("zone", params.getModel().getValue("paramname", 0));
        // The leading space is trimmed before saving, so the stored JSON holds "west".
        params.getModel().setValue("paramvalue", " west", 0);
        params.invokeOperation("donothing_btnok");
        assertTrue(params.isClosed());
        assertEquals("{\"zone\":\"west\"}", app.getModel().getValue("params_tag", 1));
        // Row 0 had no params and must stay null, which proves only the clicked row was written.
        assertNull(app.getModel().getValue("params_tag", 0));
    }
}
