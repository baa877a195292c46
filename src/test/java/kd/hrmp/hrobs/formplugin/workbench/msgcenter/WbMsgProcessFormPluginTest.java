/*
 * Checks that the plug-in shows the record's stored icon in the image control when the record
 * opens. It also checks that the select_icon operation opens the picture selector as a modal form
 * in edit status, and that the closed selector's choice is copied to both the image control and
 * the icon field.
 */
package kd.hrmp.hrobs.formplugin.workbench.msgcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class WbMsgProcessFormPluginTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        // Record 1 starts with /icons/old.png, so a test can tell a value written from the
        // selector apart from the one loaded with the record.
        Store.load("{\"hrobs_wbmsgprocess\": [{\"id\": 1, \"icon\": \"/icons/old.png\"}]}");
    }

    @Test
    void pickedIconIsShownAndStored() {
        FormView view = Host.openBill("hrobs_wbmsgprocess", 1L, OperationStatus.EDIT, new WbMsgProcessFormPlugin());
        assertEquals("/icons/old.png", view.state("imageap").get("url"));
        view.invokeOperation("select_icon");
        FormShowParameter selector = view.shownForms().get(0);
        assertEquals("ide_pictureselector", selector.getFormId());
        assertEquals(ShowType.Modal, selector.getOpenStyle().getShowType());
        assertEquals(OperationStatus.EDIT, selector.getStatus());
        // The selector hands back its choice under the key value, as the closed child's data map.
        view.closeChild("ide_pictureselector", Map.of("value", "/icons/new.png"));
        assertEquals("/icons/new.png", view.state("imageap").get("url"));
        assertEquals("/icons/new.png", view.getModel().getValue("icon"));
    }

    @Test
    void selectorClosedWithoutChoiceChangesNothing() {
        FormView view = Host.openBill("hrobs_wbmsgprocess", 1L, OperationStatus.EDIT, new WbMsgProcessFormPlugin());
        view.invokeOperation("select_icon");
        // Both a close with no data at all and a close whose value is only a blank must leave the
        // loaded icon in place.
        view.closeChild("ide_pictureselector", null);
        view.closeChild("ide_pictureselector", Map.of("value", " "));
        assertEquals("/icons/old.png", view.state("imageap").get("url"));
        assertEquals("/icons/old.png", view.getModel().getValue("icon"));
    }
}
