/*
 * Checks the index the group form proposes and the order of the group list, with groups seeded
 * into the hrobs_appgroup table through Store.
 */
package kd.hrmp.hrobs.formplugin.appgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class AppGroupPluginsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void newGroupProposesNextIndex() {
        // The proposal is the highest index plus one, 7 + 1 = 8; group 3 has no index and does not
        // raise it.
        Store.load("{\"hrobs_appgroup\": [{\"id\": 1, \"index\": 3}, {\"id\": 2, \"index\": 7}, {\"id\": 3}]}");
        FormView view = Host.openForm("hrobs_appgroup", OperationStatus.ADDNEW, new AppGroupFormPlugin());
        assertEquals(8, view.getModel().getValue("index"));
    }

    @Test
    void firstGroupGetsOneAndIndexStopsAtFieldMax() {
        // With no groups the proposal is 1; with a group at 999 the proposal stays 999 rather than
        // becoming 1000.
        assertEquals(1, Host.openForm("hrobs_appgroup", OperationStatus.ADDNEW, new AppGroupFormPlugin()).getModel().getValue("index"));
        Store.load("{\"hrobs_appgroup\": [{\"id\": 1, \"index\": 999}]}");
        assertEquals(999, Host.openForm("hrobs_appgroup", OperationStatus.ADDNEW, new AppGroupFormPlugin()).getModel().getValue("index"));
    }

    @Test
    void editedGroupKeepsItsIndex() {
        Store.load("{\"hrobs_appgroup\": [{\"id\": 1, \"index\": 3}, {\"id\": 2, \"index\": 7}]}");
        // An existing group opened in EDIT shows its stored 3, not the 8 a new group would get.
        FormView view = Host.openBill("hrobs_appgroup", 1L, OperationStatus.EDIT, new AppGroupFormPlugin());
        assertEquals(3, view.getModel().getValue("index"));
    }

    @Test
    void listOrdersByIndexThenNewestChange() {
        // Rows are sorted by ascending index, with the newest modifytime breaking a tie. That
        // gives 2 (index 1), then 3 (index 2, March), then 1 (index 2, January).
        Store.load("{\"hrobs_appgroup\": [{\"id\": 1, \"index\": 2, \"modifytime\": \"2026-01-01 10:00:00\"},"
                + "{\"id\": 2, \"index\": 1, \"modifytime\": \"2026-01-01 10:00:00\"},"
                + "{\"id\": 3, \"index\": 2, \"modifytime\": \"2026-03-01 10:00:00\"}]}");
        List<Object> ids = Host.openList("hrobs_appgroup", new AppGroupListPlugin()).rows().stream()
                .map(row -> row.getPkValue()).collect(Collectors.toList());
        assertEquals(List.of(2L, 3L, 1L), ids);
    }
}
