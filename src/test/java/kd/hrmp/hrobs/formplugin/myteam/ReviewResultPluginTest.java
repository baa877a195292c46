/*
 * Checks the review result form for an admin org: which activities its combo offers, which one is
 * picked by default, and the grid data its custom control receives. When the activity changes, the
 * map key and the grids are rebuilt. An org with no activities gets the default panel instead.
 */
package kd.hrmp.hrobs.formplugin.myteam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** The review result map on src/test/resources/reviewresult.json: org 4 has two activities on default maps, org 5 none. */
class ReviewResultPluginTest {

    /**
     * Resets the host and reloads the JSON file on every open, so each test starts from the same
     * rows. The admin org is passed as a one-element list under adminorg on a form opened in
     * ADDNEW status.
     */
    private static FormView open(long adminOrg) {
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/reviewresult.json"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_reviewresult");
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setCustomParam("adminorg", List.of(adminOrg));
        return Host.open(parameter, new ReviewResultPlugin());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> gridPersonInfo(FormView view) {
        // The control state holds a data map, whose inner data map holds gridPersonInfo: a list of
        // grids, each with gridName, gridNumber and a personInfo list.
        Map<String, Object> data = (Map<String, Object>) view.state("customcontrolap").get("data");
        return (List<Map<String, Object>>) ((Map<String, Object>) data.get("data")).get("gridPersonInfo");
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Map<String, Object> grid) {
        return ((List<Map<String, Object>>) grid.get("personInfo")).stream().map(person -> (String) person.get("personName")).collect(Collectors.toList());
    }

    @Test
    void mapShowsTheLatestActivityOfTheOrgsAndReloadsOnAnotherActivity() {
        FormView view = open(4L);
        List<ComboItem> items = (List<ComboItem>) view.state("activityname").get("items");
        // The combo lists activities 900 and 901 in that order, and the model preselects 901, the
        // latest one.
        assertEquals(List.of("900", "901"), items.stream().map(ComboItem::getValue).collect(Collectors.toList()));
        assertEquals("901", view.getModel().getValue("activityname"));
        assertEquals("four", view.getModel().getValue("mapkey"));
        List<Map<String, Object>> grids = gridPersonInfo(view);
        assertEquals(1, grids.size());
        assertEquals("High", grids.get(0).get("gridName"));
        assertEquals(List.of("Wang Wu"), names(grids.get(0)));

        // Setting the activity reloads the map: mapkey changes from four to nine, and the grids
        // are rebuilt for activity 900.
        view.getModel().setValue("activityname", "900");
        grids = gridPersonInfo(view);
        assertEquals("nine", view.getModel().getValue("mapkey"));
        assertEquals(List.of("1", "2"), grids.stream().map(grid -> grid.get("gridNumber")).collect(Collectors.toList()));
        assertEquals(List.of("Li Si"), names(grids.get(0)));
        // The second grid has no name in the data, and the map keeps it with a null gridName
        // rather than dropping it.
        assertNull(grids.get(1).get("gridName"));
        Map<String, Object> wang = ((List<Map<String, Object>>) grids.get(1).get("personInfo")).get(0);
        assertEquals("E502", wang.get("personNumber"));
        assertEquals("http://localhost:8080/image/photo/wang.png", wang.get("headSculpture"));
        // The default panel stays hidden while a map is shown.
        assertEquals(Boolean.FALSE, view.state("flexpanelap_default").get("visible"));
    }

    @Test
    void orgWithoutDefaultMapShowsTheDefaultPanel() {
        // Org 5 has no activities, so the combo and the custom control are hidden, the default
        // panel is shown and mapkey stays null.
        FormView view = open(5L);
        assertEquals(Boolean.FALSE, view.state("activityname").get("visible"));
        assertEquals(Boolean.FALSE, view.state("customcontrolap").get("visible"));
        assertEquals(Boolean.TRUE, view.state("flexpanelap_default").get("visible"));
        assertNull(view.getModel().getValue("mapkey"));
    }
}
