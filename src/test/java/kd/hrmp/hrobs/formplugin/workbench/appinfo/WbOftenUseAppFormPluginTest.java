/*
 * Drives the dialog in which a user picks frequently used workbench apps. A tree lists the app
 * groups that suit the check-right app. Clicking a node fills the card panel with that group's
 * visible apps, and clicking an app's icon or vector toggles its selection and updates the count
 * label. OK saves each app's iscommon flag on the user's personapp row and returns the selected
 * apps. The search box narrows the tree and cards, and a blank search rebuilds them. All tests
 * share the view opened in setUp.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class WbOftenUseAppFormPluginTest {

    /**
     * Placeholders in order: app id, name, appsource, group id and the form number of the single
     * PC terminal row.
     */
    private static final String APP = "{\"enable\": true, \"status\": \"C\", \"id\": %d, \"name\": \"%s\", \"appsource\": \"%s\", \"appgroup\": {\"id\": %d},"
            + " \"entryentity\": [{\"terminal\": \"0\", \"form\": {\"number\": \"%s\"}}]}";

    private FormView view;

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.login(7L, "ann");
        // The groups are stored out of index order, and group 3 suits hsas rather than hrobs. App
        // 11 has source "1" and an empty form, while 12 and 13 point at forms f12 and f13. User 7
        // holds a permission row only for f12. Personapp 60 marks 11 common and 12 not.
        Store.load("{\"hrobs_wbappgroup\": ["
                + "{\"id\": 2, \"name\": \"People\", \"index\": 2, \"enable\": true, \"status\": \"C\", \"suitableapp\": [{\"fbasedataid\": {\"number\": \"hrobs\"}}]},"
                + "{\"id\": 1, \"name\": \"Finance\", \"index\": 1, \"enable\": true, \"status\": \"C\", \"suitableapp\": [{\"fbasedataid\": {\"number\": \"hrobs\"}}]},"
                + "{\"id\": 3, \"name\": \"Other\", \"index\": 3, \"enable\": true, \"status\": \"C\", \"suitableapp\": [{\"fbasedataid\": {\"number\": \"hsas\"}}]}],"
                + "\"hrobs_wbappinfo\": [" + String.format(APP, 11, "Travel", "1", 1, "") + "," + String.format(APP, 12, "Payroll", "0", 1, "f12") + ","
                + String.format(APP, 13, "Hiring", "0", 2, "f13") + "],"
                + "\"perm_userpermission\": [{\"user\": 7, \"app\": \"hrobs\", \"entity\": \"f12\", \"permitem\": \"47150e89000000ac\"}],"
                + "\"hrobs_wbcard\": [{\"id\": 50, \"number\": \"card1\"}],"
                + "\"hrobs_personapp\": [{\"id\": 60, \"user\": {\"id\": 7}, \"wbcard\": {\"id\": 50, \"number\": \"card1\"},"
                + " \"entryentity\": [{\"wbapp\": {\"id\": 11}, \"iscommon\": true}, {\"wbapp\": {\"id\": 12}, \"iscommon\": false}]}]}");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_wboftenuseapp");
        // The check-right app is hrobs, which is what keeps group 3 out of the tree. The
        // componentId "card1" selects the personapp row through its workbench card.
        parameter.setCheckRightAppId("hrobs");
        parameter.setCustomParam("componentId", "card1");
        this.view = Host.open(parameter, new WbOftenUseAppFormPlugin());
    }

    private TreeView tree() {
        return this.view.getControl("tree_appgroupmenu");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> control) {
        return (List<Map<String, Object>>) control.get("items");
    }

    /** The app ids of the cards that the panel container shows. */
    @SuppressWarnings("unchecked")
    private List<String> cards() {
        // Each panel holds card items whose keys start with panelap_item_. Cutting that prefix
        // turns "panelap_item_12" into "12".
        List<Map<String, Object>> panels = (List<Map<String, Object>>) this.view.state("flexpanel_menucards").get("items");
        return panels.stream().flatMap(panel -> items(panel).stream()).map(card -> ((String) card.get("key")).substring("panelap_item_".length()))
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private List<String> nodes() {
        return ((List<TreeNode>) this.view.state("tree_appgroupmenu").get("nodes")).stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private Map<Long, Boolean> savedCommonApps() {
        DynamicObject saved = Store.find("hrobs_personapp", 60L);
        // Keys the saved entry rows by app id. toMap would throw if one app appeared in two rows.
        return saved.getDynamicObjectCollection("entryentity").stream().collect(Collectors.toMap(row -> row.getLong("wbapp.id"), row -> row.getBoolean("iscommon")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pickedAppsAreSavedAndReturned() {
        // The first node is the often-used list, then the groups by index, 1 before 2, and group 3
        // is dropped. Only app 11 is common at the start, so the cards and the count show just 11
        // and 1.
        assertEquals(List.of("oftenuseapp", "1", "2"), nodes());
        assertEquals(List.of("11"), cards());
        assertEquals("1", this.view.state("label_count").get("text"));

        tree().clickNode("2");
        // Group 2 holds only app 13, whose form f13 the user has no permission row for, so the
        // panel is empty.
        assertEquals(List.of(), cards());
        tree().clickNode("1");
        // Group 1 shows 11, whose source "1" carries no form, and 12, the one form the user holds
        // a permission row for.
        assertEquals(List.of("11", "12"), cards());
        this.view.click("iconap12");
        // Selecting 12 turns its vector to the checked icon and raises the count from 1 to 2.
        assertEquals("kdfont kdfont-fuxuankuangxuanzhong_yuan", this.view.state("vectorap12").get("fontClass"));
        assertEquals("2", this.view.state("label_count").get("text"));

        this.view.click("btnok");
        assertEquals(Map.of(11L, true, 12L, true), savedCommonApps());
        List<Map<String, Object>> returned = (List<Map<String, Object>>) this.view.returnedData();
        // Both selected apps are returned in id order, and each returned map carries the app's
        // form number as formId.
        assertEquals(List.of(11L, 12L), returned.stream().map(app -> app.get("id")).collect(Collectors.toList()));
        assertEquals("f12", returned.get(1).get("formId"));
        assertTrue(this.view.isClosed());
    }

    @Test
    void emptySearchRebuildsTheWholeTree() {
        tree().clickNode("1");
        this.view.<Search>getControl("searchap").enter("Pay");
        // "Pay" matches only Payroll, so only its group 1 stays in the tree and only card 12
        // shows.
        assertEquals(List.of("1"), nodes());
        assertEquals(List.of("12"), cards());

        this.view.<Search>getControl("searchap").enter(" ");
        assertEquals(List.of("oftenuseapp", "1", "2"), nodes());
        // The blank search restores all three nodes, keeps focus on group 1, and shows group 1's
        // cards again.
        assertEquals(List.of("11", "12"), cards());
        assertEquals("1", tree().getTreeState().getFocusNodeId());
    }

    @Test
    void okWithNothingSelectedKeepsNoCommonApp() {
        // Clicking the vector of the only selected app deselects it.
        this.view.click("vectorap11");
        assertEquals("0", this.view.state("label_count").get("text"));
        this.view.click("btnok");
        // The app that was already not common still gets its row written as false, and the
        // returned list is empty.
        assertEquals(Map.of(11L, false, 12L, false), savedCommonApps());
        assertEquals(List.of(), this.view.returnedData());
    }
}
