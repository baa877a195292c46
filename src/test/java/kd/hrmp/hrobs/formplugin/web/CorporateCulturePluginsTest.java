/*
 * Exercises two corporate-culture plugins through Host: the edit form strips every space from the
 * number field, and the list export returns a file name.
 */
package kd.hrmp.hrobs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.hrmp.hrobs.formplugin.corporateculture.CorporateCultureListPlugin;

class CorporateCulturePluginsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void numberLosesItsSpaces() {
        FormView view = Host.openForm("hrobs_corporateculture", OperationStatus.ADDNEW, new CorporateCultureEdit());
        view.getModel().setValue("number", " A 01 ");
        assertEquals("A01", view.getModel().getValue("number"));
    }

    @Test
    void exportFileNameCarriesExportMinute() {
        String fileName = Host.openList("hrobs_corporateculture", new CorporateCultureListPlugin()).exportList();
        // The name must be the literal prefix, then 20, then ten more digits, and nothing after
        // them, so any extra or missing digit fails the match.
        assertTrue(fileName.matches("引出列表_企业文化标语_20\\d{10}"), fileName);
    }
}
