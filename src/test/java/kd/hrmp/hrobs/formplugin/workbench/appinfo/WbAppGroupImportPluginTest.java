/*
 * Checks that the app group import plugin hides both update-mode radio fields on the standard
 * import form while its context is being set.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

class WbAppGroupImportPluginTest {

    @Test
    void importFormHidesTheUpdateModes() {
        Host.reset();
        FormView importForm = Host.openForm("bos_importdata", OperationStatus.ADDNEW);
        WbAppGroupImportPlugin plugin = new WbAppGroupImportPlugin();
        // setContext returns the plugin itself, and the hiding happens during this call, before
        // any import rows (here none) are handled.
        assertEquals(plugin, plugin.setContext(RequestContext.get(), new ImportContext(importForm), List.of()));
        assertEquals(Boolean.FALSE, importForm.state("radiofield1").get("visible"));
        assertEquals(Boolean.FALSE, importForm.state("radiofield2").get("visible"));
    }
}
