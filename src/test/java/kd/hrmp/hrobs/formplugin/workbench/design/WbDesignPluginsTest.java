/*
 * Checks three workbench design plugins against a small set of apps, entity objects, one form meta
 * and one colour scheme that setUp loads after logging in user 15. HrobsFormTreeListPlugin builds
 * a cloud/app tree over the entity list and filters it by the clicked node.
 * WbBelongPortalFormPlugin fills a portal's fields from the picked page. WbColorSchemeFormPlugin
 * renders the scheme as HTML swatches and clears the preset flag on copy.
 */
package kd.hrmp.hrobs.formplugin.workbench.design;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.field.BasedataEdit;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class WbDesignPluginsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.login(15L, "Alice");
        // Apps carry visible and deployed flags; X1 names the HR app as its masterid, and H1 is
        // the only app that is not visible.
        Store.load("{\"bos_devportal_bizapp\": ["
                + "{\"id\": \"2VKJ94YEM7AU\", \"number\": \"hrmp\", \"name\": \"HR\", \"bizcloud\": {\"id\": \"C1\", \"number\": \"hr\", \"name\": \"HR cloud\"}, \"visible\": true, \"deployed\": true},"
                + "{\"id\": \"X1\", \"number\": \"hrmp_ext\", \"masterid\": \"2VKJ94YEM7AU\", \"bizcloud\": {\"id\": \"C1\", \"number\": \"hr\"}, \"visible\": true, \"deployed\": true},"
                + "{\"id\": \"A2\", \"number\": \"fi\", \"bizcloud\": {\"id\": \"C2\", \"number\": \"fi\"}, \"visible\": true, \"deployed\": true},"
                + "{\"id\": \"T1\", \"number\": \"hrptmc_ext\", \"bizcloud\": {\"id\": \"C3\", \"number\": \"pt\"}, \"visible\": true, \"deployed\": true},"
                + "{\"id\": \"H1\", \"number\": \"hidden\", \"bizcloud\": {\"id\": \"C2\", \"number\": \"fi\"}, \"visible\": false, \"deployed\": true}],"
                + "\"bos_entityobject\": [{\"id\": 1, \"number\": \"hrobs_pcpage\", \"bizappid\": {\"id\": \"2VKJ94YEM7AU\"}}, {\"id\": 2, \"bizappid\": {\"id\": \"A2\"}},"
                + "{\"id\": 3, \"bizappid\": {\"id\": \"X1\"}}, {\"id\": 4, \"bizappid\": {\"id\": \"T1\"}}, {\"id\": 5, \"bizappid\": {\"id\": \"H1\"}}],"
                + "\"bos_formmeta\": [{\"id\": \"F1\", \"number\": \"hrobs_pcpage\", \"name\": \"PC page\"}],"
                + "\"hrobs_wbcolorscheme\": [{\"id\": 5, \"scheme\": \"#fff,<b>\", \"issyspreset\": true}]}");
    }

    /**
     * Primary keys of the list rows, in the order the list shows them.
     */
    private static List<Object> ids(ListView list) {
        return list.rows().stream().map(row -> row.getPkValue()).collect(Collectors.toList());
    }

    @Test
    void theAppTreeFiltersTheListByCloudOrAppWithTheirExtensionApps() {
        HrobsFormTreeListPlugin plugin = new HrobsFormTreeListPlugin();
        ListView list = Host.openList("bos_entityobject", plugin);
        // The tree roots are clouds in the order C2, C1, C3. Entity 5 belongs to the invisible app
        // H1, and it is absent from the unfiltered list.
        assertEquals(List.of("C2", "C1", "C3"), plugin.getTreeModel().getRoot().getChildren().stream().map(node -> node.getId()).collect(Collectors.toList()));
        assertEquals(List.of(1L, 2L, 3L, 4L), ids(list));
        list.clickTreeNode("C1");
        // Cloud C1 keeps entity 1 (HR app) and 3 (its extension X1); entity 4, whose app T1 sits
        // under cloud C3, is expected here too.
        assertEquals(List.of(1L, 3L, 4L), ids(list));
        // Clicking an app node narrows the list to that app's entities, here just 2.
        list.clickTreeNode("A2");
        assertEquals(List.of(2L), ids(list));
    }

    @Test
    void pickingThePageOfABelongPortalFillsItsNumberNameAndApp() {
        FormView form = Host.openForm("hrobs_wbbelongportal", OperationStatus.ADDNEW, new WbBelongPortalFormPlugin());
        // Picking form meta F1 fills number and name from it and takes the app from the entity
        // object with the same number.
        form.<BasedataEdit>getControl("bindpage").pick("F1");
        assertEquals(List.of("hrobs_pcpage", "PC page", "hrmp"), List.of(form.getModel().getValue("number"), form.getModel().getValue("name"),
                form.getModel().getDataEntity().getString("bizapp.number")));
        // These fills must not mark the model as changed.
        assertFalse(form.getModel().getDataChanged());
    }

    @Test
    void theColourSchemeShowsEscapedNumberedSwatchesAndACopyIsNoLongerPreset() {
        // The scheme text is split on commas, and each value becomes a swatch numbered from 1
        // whose value is HTML-escaped, so "<b>" shows as "&lt;b&gt;".
        FormView form = Host.openBill("hrobs_wbcolorscheme", 5L, OperationStatus.EDIT, new WbColorSchemeFormPlugin());
        String html = (String) form.state("htmlap").get("text");
        assertTrue(html.contains("background-color: #fff;\">\n    <div class=\"item-number\">1</div>"));
        assertTrue(html.contains("<div class=\"item-number\">2</div>\n    <div class=\"color-value\">&lt;b&gt;</div>"));
        // Editing the scheme rebuilds the HTML, so the old colour disappears from it.
        form.getModel().setValue("scheme", "#000");
        assertTrue(((String) form.state("htmlap").get("text")).contains("#000") && !((String) form.state("htmlap").get("text")).contains("#fff"));
        // A copy of a system preset is no longer a preset.
        form.copy();
        assertFalse(form.getModel().getDataEntity().getBoolean("issyspreset"));
    }
}
