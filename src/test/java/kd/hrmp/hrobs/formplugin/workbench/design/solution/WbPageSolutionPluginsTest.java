/*
 * Exercises the page-solution tree list, list actions, solution form and suitable-range form for
 * domain D1 against data loaded from a JSON file. The tree list shows the domain's apps and their
 * pages, filters the solutions by the focused node and passes that node to the forms it opens. A
 * solution form then opens its range form in a container, and the two are saved, checked for
 * changes and closed together. openShown opens the latest form the list showed and then that
 * form's first shown form.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.solution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class WbPageSolutionPluginsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/workbench/pagesolution.json"));
        Host.login(15L, "Alice");
    }

    /** The solution tree list of domain D1, whose solutions keep their suitable range in hrobs_wbsolutionrange. */
    private static ListView openList() {
        // paramDomain limits the tree to domain D1, and paramform names the entity that stores
        // each solution's range.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hrobs_wbpagesolution");
        parameter.setCheckRightAppId("hrobs");
        parameter.setCustomParam("paramDomain", "D1");
        parameter.setCustomParam("paramform", "hrobs_wbsolutionrange");
        return (ListView) Host.open(parameter, new WbPageSolutionTreeListPlugin(), new WbPageSolutionListPlugin());
    }

    private static void clickItem(FormView view, String itemKey) {
        view.<Toolbar>getControl("toolbarap").clickItem(itemKey);
    }

    /**
     * Maps tree nodes to their ids and data rows to their primary keys, so both refreshNode
     * results and list rows compare as plain lists.
     */
    private static List<Object> ids(List<?> rows) {
        return rows.stream().map(row -> row instanceof TreeNode ? ((TreeNode) row).getId() : ((DynamicObject) row).getPkValue()).collect(Collectors.toList());
    }

    /** The solution form the list shows, then its range form, which the host opens in the form's container. */
    private static FormView[] openShown(ListView list) {
        FormView form = Host.open(list.shownForms().get(list.shownForms().size() - 1), new WbPageSolutionFormPlugin());
        FormView range = Host.open(form.shownForms().get(0), new WbSolutionSuitableRangFormPlugin());
        return new FormView[] {form, range};
    }

    @Test
    void theTreeShowsTheDomainsAppsAndPagesFiltersTheSolutionsAndOpensThemForTheFocusedNode() {
        ListView list = openList();
        // Root "0" lists the domain's apps, and an app's page nodes use ids made of the app id,
        // "treeNode" and the page id.
        assertEquals(List.of("A1", "A2"), ids(list.refreshNode("0")));
        assertEquals(List.of("A1treeNodeF1", "A1treeNodeF2"), ids(list.refreshNode("A1")));
        // The standard New button is hidden.
        assertEquals(false, list.state("btnnew").get("visible"));
        assertEquals(List.of(500L, 501L, 502L), ids(list.rows()));
        // Focusing page F2 narrows the list to solution 502.
        list.clickTreeNode("A1treeNodeF2");
        assertEquals(List.of(502L), ids(list.rows()));

        clickItem(list, "newsmart");
        FormShowParameter shown = list.shownForms().get(0);
        // newsmart opens a new solution in a main new tab with wbtype "1" and the focused app and
        // page; bindpage is sent as a JSON array.
        assertEquals(List.of("hrobs_wbpagesolution", OperationStatus.ADDNEW, ShowType.MainNewTabPage), List.of(shown.getFormId(), shown.getStatus(), shown.getOpenStyle().getShowType()));
        assertEquals(List.of("1", "A1", "[\"F2\"]", "hrobs_wbsolutionrange", "D1"), List.of(shown.getCustomParam("wbtype"), shown.getCustomParam("bizapp"),
                shown.getCustomParam("bindpage"), shown.getCustomParam("paramform"), shown.getCustomParam("paramDomain")));

        // With app A1 focused, an opened solution gets every page of the app in bindpage.
        list.clickTreeNode("A1");
        list.clickHyperLink("number", 501L);
        shown = list.shownForms().get(1);
        assertEquals(List.of(OperationStatus.EDIT, 501L, "[\"F1\",\"F2\"]"), List.of(shown.getStatus(), ((BillShowParameter) shown).getPkId(), shown.getCustomParam("bindpage")));
    }

    @Test
    void publishCancelAndSetDefaultKeepTheSolutionsStateAndTellTheUser() {
        ListView list = openList();
        list.selectRows(501L);
        clickItem(list, "publish");
        assertTrue(Store.find("hrobs_wbpagesolution", 501L).getBoolean("ispublished"));
        clickItem(list, "cancelpublish");
        assertFalse(Store.find("hrobs_wbpagesolution", 501L).getBoolean("ispublished"));
        clickItem(list, "setdefault");
        // Setting 501 as default clears the flag on 500, which was default before.
        assertEquals(List.of(false, true), List.of(Store.find("hrobs_wbpagesolution", 500L).getBoolean("isdefault"),
                Store.find("hrobs_wbpagesolution", 501L).getBoolean("isdefault")));
        // Each action reports its own success message, in the order performed.
        assertEquals(List.of("success: 发布成功。", "success: 取消成功。", "success: 设为默认方案成功。"), list.messages());
    }

    @Test
    void deleteRemovesTheSelectedSolutionsAndTheirRanges() {
        // A range row for 502 is added, so that deleting 500 and 501 can be checked for leaving
        // other solutions' ranges alone.
        Store.load("{\"hrobs_wbsolutionrange\": [{\"id\": 502, \"wbsolution\": 502, \"range\": \"0\"}]}");
        ListView list = openList();
        list.selectRows(500L, 501L);
        clickItem(list, "delete");
        assertEquals(List.of(502L), ids(list.rows()));
        // Solution 503 is stored but was not in the list; it is unaffected by the delete.
        assertEquals(List.of(502L, 503L), ids(Store.table("hrobs_wbpagesolution")));
        assertEquals(List.of(502L), ids(Store.table("hrobs_wbsolutionrange")));
    }

    @Test
    void setDefaultNeedsExactlyOneSelectedSolution() {
        ListView list = openList();
        // With no selection the button only gives a tip; two rows are refused as a batch, and the
        // default flags stay as they were.
        clickItem(list, "setdefault");
        list.selectRows(500L, 501L);
        clickItem(list, "setdefault");
        assertEquals(List.of("tip: 请选择要执行的数据。", "tip: 不支持批量设为默认方案，请重新选择数据。"), list.messages());
        assertTrue(Store.find("hrobs_wbpagesolution", 500L).getBoolean("isdefault"));
        assertFalse(Store.find("hrobs_wbpagesolution", 501L).getBoolean("isdefault"));
    }

    @Test
    void aNewSolutionSavesItsRangeFirstUnderTheSolutionsOwnKey() {
        ListView list = openList();
        list.clickTreeNode("A1treeNodeF2");
        // newportal with page F2 focused opens a solution with wbtype "0" and app and page
        // prefilled, and the model is still unchanged.
        clickItem(list, "newportal");
        FormView[] forms = openShown(list);
        FormView form = forms[0];
        long id = form.getModel().getDataEntity().getLong("id");
        assertEquals(List.of("0", "A1", "F2"), List.of(form.getModel().getValue("wbtype"), form.getModel().getDataEntity().getString("bizapp.id"),
                form.getModel().getDataEntity().getString("bindpage.id")));
        assertFalse(form.getModel().getDataChanged());
        // The range form opens in the container paramcontainor inside the solution form.
        assertEquals(List.of(ShowType.InContainer, "paramcontainor"), List.of(form.shownForms().get(0).getOpenStyle().getShowType(),
                form.shownForms().get(0).getOpenStyle().getTargetKey()));

        forms[1].getModel().setValue("range", "0");
        form.getModel().setValue("name", "Team home for all");
        assertTrue(form.invokeOperation("save").isSuccess());
        assertEquals("Team home for all", Store.find("hrobs_wbpagesolution", id).getString("name"));
        // The range row is stored under the solution's own id, and its wbsolution points back to
        // that id.
        assertEquals(List.of("0", id), List.of(Store.find("hrobs_wbsolutionrange", id).getString("range"), Store.find("hrobs_wbsolutionrange", id).getLong("wbsolution")));
    }

    @Test
    void aFailingRangeSaveCancelsTheSolutionsSave() {
        ListView list = openList();
        clickItem(list, "newportal");
        FormView form = openShown(list)[0];
        // A range left empty fails the save, and the solution record is not stored either.
        assertFalse(form.invokeOperation("save").isSuccess());
        assertEquals(List.of("error: the field range needs a value"), form.messages());
        assertNull(Store.find("hrobs_wbpagesolution", form.getModel().getDataEntity().getLong("id")));
    }

    @Test
    void thePageFieldsListOnlyTheAppsPagesAndTheirPageSets() {
        ListView list = openList();
        clickItem(list, "newportal");
        FormView form = openShown(list)[0];
        BasedataEdit bindpage = form.getControl("bindpage");
        // F3 is not among the app's pages; after F2 is picked the page-set field is enabled.
        assertThrows(IllegalStateException.class, () -> bindpage.pick("F3"));
        bindpage.pick("F2");
        assertEquals(true, form.state("wbpageset").get("enable"));
        // Page set 100 cannot be picked here while 101 can.
        assertThrows(IllegalStateException.class, () -> form.<BasedataEdit>getControl("wbpageset").pick(100L));
        form.<BasedataEdit>getControl("wbpageset").pick(101L);
        // Changing the app clears the bound page; A9 cannot be picked as an app.
        form.<BasedataEdit>getControl("bizapp").pick("A2");
        assertNull(form.getModel().getValue("bindpage"));
        assertThrows(IllegalStateException.class, () -> form.<BasedataEdit>getControl("bizapp").pick("A9"));
    }

    @Test
    void closingWithChangesInEitherFormAsksBeforeLeaving() {
        ListView list = openList();
        list.clickHyperLink("number", 500L);
        FormView[] forms = openShown(list);
        forms[0].getModel().setValue("name", "Home");
        forms[1].getModel().setValue("range", "1");
        // Changes in either form keep the solution form open and ask for confirmation, listing the
        // changed fields from both.
        forms[0].close();
        assertFalse(forms[0].isClosed());
        assertEquals(List.of("confirm: 检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。\nChanged fields：name，range"), forms[0].messages());
        // Answering Yes closes the form without saving.
        forms[0].answerConfirm(MessageBoxResult.Yes);
        assertTrue(forms[0].isClosed());
    }

    @Test
    void aRangeOfAllHidesTheRuleAndALongRuleIsCutInTheRuleFieldButKeptWholeInItsTag() {
        ListView list = openList();
        list.clickHyperLink("number", 500L);
        FormView[] forms = openShown(list);
        FormView range = forms[1];
        // Range "0" hides the rule area, and range "1" shows it in edit state with a fixed scene.
        assertEquals(false, range.state("ruleconditionflex").get("visible"));
        range.getModel().setValue("range", "1");
        assertEquals(List.of(true, "2167493696554140672", "edit"), List.of(range.state("ruleconditionflex").get("visible"),
                range.state("ruleconditionap").get("scene"), range.state("ruleconditionap").get("pageState")));
        // The rule text is made longer than 255 characters so the cut on save shows.
        String rule = "{\"userId\": \"15\", \"note\": \"" + "x".repeat(300) + "\"}";
        range.<RuleCondition>getControl("ruleconditionap").enter(rule);
        // Clicking the condition control copies the entered rule into the model whole.
        range.click("ruleconditionap");
        assertEquals(rule, range.getModel().getValue("rule"));
        assertTrue(forms[0].invokeOperation("save").isSuccess());
        DynamicObject stored = Store.find("hrobs_wbsolutionrange", 500L);
        // On save the rule field keeps only the first 255 characters, while rule_tag keeps the
        // full text.
        assertEquals(List.of(rule.substring(0, 255), rule), List.of(stored.getString("rule"), stored.getString("rule_tag")));
        range.getModel().setValue("range", "0");
        assertEquals(false, range.state("ruleconditionflex").get("visible"));
    }
}
