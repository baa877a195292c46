/*
 * Opens each person-card list plugin on the same query entity and checks which row ids it keeps.
 * Clicking a name link must open the team employee detail form with ids taken from the clicked
 * row. Every test resets the host, loads the person-card JSON and logs in user 100 before opening
 * lists in app hraia. The last test removes a row after the list has opened, to show the link
 * reporting an error instead of opening a form.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

/** The person card lists on src/test/resources/personcard.json, opened in app hraia. */
class PersonCardListsTest {

    @BeforeEach
    void load() {
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/personcard.json"));
        // Logs in user 100 so that plugins reading the current user find one.
        Host.login(100L, "user100");
    }

    /**
     * Opens the entity through the generic bos_list form, with the entity as bill form id and
     * hraia as app id. The detail form then carries that app id back as checkRightAppId.
     */
    private static ListView open(String entity, AbstractListPlugin plugin) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(entity);
        parameter.setAppId("hraia");
        return (ListView) Host.open(parameter, plugin);
    }

    /**
     * Returns the primary keys of the list rows in display order.
     */
    private static List<Object> ids(ListView list) {
        return list.rows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /** The custom params of the detail form the list showed last. */
    private static Map<String, Object> detail(ListView list) {
        // Takes the last shown form, so after several link clicks in one test it reads the newest
        // detail.
        FormShowParameter detail = list.shownForms().get(list.shownForms().size() - 1);
        assertEquals("hrobs_teamempdetail", detail.getFormId());
        assertEquals("hraia", detail.getCustomParam("checkRightAppId"));
        return detail.getCustomParams();
    }

    @Test
    void employeeListsKeepCurrentHiredRowsByLaborRelationAndOpenTheDetail() {
        // The same query gives rows 1 and 2 to the on-job list, only 2 to the intern list and only
        // 1 to the employ list, so the lists differ in which labor relation they keep.
        assertEquals(List.of(1L, 2L), ids(open("hrobs_teamempinfo_q", new StatisticsOnJobCardListPlugin())));
        assertEquals(List.of(2L), ids(open("hrobs_teamempinfo_q", new StatisticsInternEmpCardListPlugin())));
        ListView employees = open("hrobs_teamempinfo_q", new StatisticsEmployEmpCardListPlugin());
        assertEquals(List.of(1L), ids(employees));

        employees.clickHyperLink("hrpi_employee.name", 1L);
        Map<String, Object> params = detail(employees);
        assertEquals(501L, params.get("employeeId"));
        assertEquals(601L, params.get("assignmentId"));
        assertEquals(1L, params.get("empposorgrelId"));
        assertEquals("Li Si", params.get("employeeName"));
    }

    @Test
    void flowListsSplitInAndOutFlowsByEventAndOpenTheDetail() {
        // Flow-in keeps rows 1 and 2, entry keeps only 1, flow-out keeps 3 and quit keeps 3 and 4.
        assertEquals(List.of(1L, 2L), ids(open("hrobs_homquery", new StatisticsFlowInCardListPlugin())));
        assertEquals(List.of(1L), ids(open("hrobs_homquery", new StatisticsEntryCardListPlugin())));
        assertEquals(List.of(3L), ids(open("hrobs_homquery", new StatisticsFlowOutCardListPlugin())));
        ListView quits = open("hrobs_homquery", new StatisticsQuitCardListPlugin());
        assertEquals(List.of(3L, 4L), ids(quits));

        quits.clickHyperLink("employee.name", 4L);
        Map<String, Object> params = detail(quits);
        assertEquals(504L, params.get("employeeId"));
        // Row 4 has no assignment or relation id, and the detail receives 0L for both rather than
        // leaving the keys out.
        assertEquals(0L, params.get("assignmentId"));
        assertEquals(0L, params.get("empposorgrelId"));
        assertEquals("Qian Qi", params.get("employeeName"));
    }

    @Test
    void waitingListsKeepPendingRowsAndOpenTheDetail() {
        assertEquals(List.of(1L, 2L), ids(open("hrobs_waithomquery", new WaitHomCardListPlugin())));

        ListView quitting = open("hrobs_waithtmquery", new WaitHtmCardListPlugin());
        assertEquals(List.of(1L), ids(quitting));
        quitting.clickHyperLink("bb_em_tid.name", 1L);
        Map<String, Object> params = detail(quitting);
        assertEquals(501L, params.get("employeeId"));
        assertEquals(601L, params.get("assignmentId"));
        assertEquals(11L, params.get("empposorgrelId"));

        ListView regular = open("hrobs_waitregquery", new WaitRegCardListPlugin());
        // The regular-wait list is keyed by employee id, so its single row is 501 and the link is
        // clicked with that id.
        assertEquals(List.of(501L), ids(regular));
        regular.clickHyperLink("name", 501L);
        params = detail(regular);
        assertEquals(501L, params.get("employeeId"));
        assertEquals(601L, params.get("assignmentId"));
        assertEquals(11L, params.get("empposorgrelId"));
        assertEquals("Li Si", params.get("employeeName"));
    }

    @Test
    void linkOfARowNoLongerStoredGivesAnErrorAndNoForm() {
        ListView entries = open("hrobs_homquery", new StatisticsEntryCardListPlugin());
        // The row is deleted after the list opened, so the click finds no data: an error message
        // appears and no form is shown.
        Store.delete("hrobs_homquery", 1L);
        entries.clickHyperLink("employee.name", 1L);
        assertEquals(List.of("error: data not found."), entries.messages());
        assertTrue(entries.shownForms().isEmpty());
    }
}
