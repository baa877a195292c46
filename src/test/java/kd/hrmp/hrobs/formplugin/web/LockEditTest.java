/*
 * Checks that four lock-edit bill plugins turn a record opened in EDIT into VIEW when it is tied
 * to a preset scheme layout, and leave it in EDIT otherwise. setUp stores PortalData first and
 * then the rows below. Each case goes through assertStatus, which opens the bill and reads back
 * both status views.
 */
package kd.hrmp.hrobs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.portal.PortalData;

class LockEditTest {

    @BeforeEach
    void setUp() {
        PortalData.load();
        // Scheme 5 is not preset. Its layout 6 has entry row 61 pointing at card 34, card layout
        // app 53 names card 34 and layout row "61", and process 72 belongs to card 34. These are
        // the records that must stay editable. Process 71 belongs to card 31, a card locked in the
        // first test.
        Store.load("{\"hrobs_portalscheme\": [{\"id\": 5, \"issyspreset\": false}], \"hrobs_portalschemelayout\": [{\"id\": 6,"
                + "\"portalscheme\": {\"id\": 5, \"issyspreset\": false}, \"terminal\": \"0\", \"entryentity\": [{\"id\": 61, \"card\": {\"id\": 34}}]}],"
                + "\"hrobs_card\": [{\"id\": 34, \"name\": \"Mine\"}], \"hrobs_cardlayoutapp\": [{\"id\": 53, \"card\": {\"id\": 34}, \"cardlayoutid\": \"61\"}],"
                + "\"hrobs_cardprocess\": [{\"id\": 71, \"card\": {\"id\": 31}}, {\"id\": 72, \"card\": {\"id\": 34}}]}");
    }

    /**
     * The bill status is looked up by the name of the expected OperationStatus, so VIEW and EDIT
     * must exist under the same names in both enums. The entity and id form the failure message,
     * so a failing case names its record.
     */
    private static void assertStatus(OperationStatus expected, String entity, long id, AbstractFormPlugin plugin) {
        FormView view = Host.openBill(entity, id, OperationStatus.EDIT, plugin);
        assertEquals(expected, view.getFormShowParameter().getStatus(), entity + " " + id);
        assertEquals(BillOperationStatus.valueOf(expected.name()), view.getBillStatus(), entity + " " + id);
    }

    @Test
    void recordsUsedByAPresetSchemeLayoutSwitchToView() {
        // Card 31 is also the card of process 71, so a lock on the card and a lock on its process
        // are checked together.
        assertStatus(OperationStatus.VIEW, "hrobs_card", 31L, new CardFieldLockEdit());
        assertStatus(OperationStatus.VIEW, "hrobs_cardlayoutapp", 51L, new CardLayoutAppFieldLockEdit());
        assertStatus(OperationStatus.VIEW, "hrobs_cardprocess", 71L, new CardProcessFieldLockEdit());
        assertStatus(OperationStatus.VIEW, "hrobs_portalschemelayout", 2L, new SchemeLayoutFieldLockEdit());
    }

    @Test
    void recordsOfOtherSchemesStayEditable() {
        assertStatus(OperationStatus.EDIT, "hrobs_card", 34L, new CardFieldLockEdit());
        assertStatus(OperationStatus.EDIT, "hrobs_cardlayoutapp", 53L, new CardLayoutAppFieldLockEdit());
        assertStatus(OperationStatus.EDIT, "hrobs_cardprocess", 72L, new CardProcessFieldLockEdit());
        assertStatus(OperationStatus.EDIT, "hrobs_portalschemelayout", 6L, new SchemeLayoutFieldLockEdit());
    }
}
