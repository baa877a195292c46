/*
 * Tests the my-team org tree, the home workbench plugins and default org resolution on the
 * team.json data that TeamData loads. Each test first calls TeamData.load, which resets Host and
 * logs in the user, and TeamMobTest reuses openTree. The tree writes the selected node into the
 * page cache as currentTreeNodeId and the orgs to send as page_orgids, and the home plugins read
 * them back through the parent page id. User 100 sees all orgs and gets the root, while user 200
 * sees only some orgs and gets a smaller subtree.
 */
package kd.hrmp.hrobs.formplugin.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamDefaultsContext;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamsContext;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;

class MyTeamOrgTreeTest {

    /** The my-team page of the user, opened in app hraia, with its org tree on the left. */
    static FormView openTree(long userId) {
        TeamData.load(userId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_myteam");
        parameter.setAppId("hraia");
        return Host.open(parameter, new MyTeamLeftOrgTreeFormPlugin());
    }

    private static List<TreeNode> shownNodes(FormView view) {
        // Reads the nodes last handed to the tree control from the view's recorded control state;
        // the cast is unchecked.
        return (List<TreeNode>) view.state("treeview").get("nodes");
    }

    private static List<String> ids(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    private static String focus(FormView view) {
        // The focused node comes from the tree control's own state, which clicks and search hits
        // move.
        return view.<TreeView>getControl("treeview").getTreeState().getFocusNodeId();
    }

    @Test
    void allOrgUserGetsTheRootAndClicksSendTheOrgWithOrWithoutItsSubOrgs() {
        FormView view = openTree(100L);
        // User 100 gets root 1 as the single top node, focused, and page_orgids starts as just
        // that org.
        assertEquals(List.of("1"), ids(shownNodes(view)));
        assertEquals(List.of("3", "2"), ids(shownNodes(view).get(0).getChildren()));
        assertEquals("1", focus(view));
        assertEquals("[1]", view.getPageCache().get("page_orgids"));

        view.<TreeView>getControl("treeview").clickNode("2");
        assertEquals("[2]", view.getPageCache().get("page_orgids"));
        // After clicking 2, its children 5 and 4 hang under it in the shown tree.
        assertEquals(List.of("5", "4"), ids(shownNodes(view).get(0).getTreeNode("2").getChildren()));
        view.getModel().setValue("chkincludechild", true);
        // Ticking chkincludechild resends the clicked org together with its sub orgs, listed in
        // ascending id order: 2, 4, 5.
        assertEquals("[2,4,5]", view.getPageCache().get("page_orgids"));
    }

    @Test
    void userWithoutAllOrgsSeesTheSmallestSubtreeHoldingHisOrgsAndOnlyThoseAreSent() {
        FormView view = openTree(200L);
        List<TreeNode> shown = shownNodes(view);
        // User 200 holds orgs 4 and 5, whose smallest common ancestor is 2, so 2 becomes the top
        // node with an empty parent id instead of root 1.
        assertEquals(List.of("2"), ids(shown));
        assertEquals("", shown.get(0).getParentid());
        assertEquals(List.of("5", "4"), ids(shown.get(0).getChildren()));
        // Focus and page_orgids start on permitted org 5, not on the top node 2.
        assertEquals("5", focus(view));
        assertEquals("[5]", view.getPageCache().get("page_orgids"));

        view.<TreeView>getControl("treeview").clickNode("2");
        view.getModel().setValue("chkincludechild", true);
        // Even with sub orgs included, only permitted orgs are sent, so org 2 itself drops out and
        // leaves [4,5].
        assertEquals("[4,5]", view.getPageCache().get("page_orgids"));
    }

    @Test
    void searchTipsWhenNothingMatchesAndEachEnterStepsToTheNextMatch() {
        FormView view = openTree(100L);
        Search search = view.getControl("searchap");
        search.enter("North");
        // A search with no match only tips; focus and the cache stay as they were.
        assertEquals(List.of("tip: 搜索不到符合条件的数据。"), view.messages());

        search.enter("East");
        assertEquals("2", focus(view));
        assertEquals("[2]", view.getPageCache().get("page_orgids"));
        // Each enter of the same text steps to the next match, here from 2 to 5, and moves
        // page_orgids along with the focus.
        search.enter("East");
        assertEquals("5", focus(view));
        assertEquals("[5]", view.getPageCache().get("page_orgids"));
        search.enter("East");
        // Past the last match the search reports completion, and focus and page_orgids return to
        // root 1.
        search.enter("East");
        assertEquals("success: 已完成搜索。", view.messages().get(1));
        assertEquals("1", focus(view));
        assertEquals("[1]", view.getPageCache().get("page_orgids"));

        // The first match hangs under an org that is not stored, so it is skipped; the next one is still found.
        view = openTree(100L);
        Store.load("{\"haos_adminorghr\": [{\"id\": 6, \"name\": \"R&D Far\", \"structnumber\": \"F\", \"structlongnumber\": \"G!D!F\", \"parentorg\": {\"id\": 7},"
                + " \"enable\": \"1\", \"iscurrentversion\": \"1\", \"datastatus\": \"1\"}]}");
        // Org 6 is loaded after the tree was opened, and the search still reaches it and skips it,
        // landing on 5.
        view.<Search>getControl("searchap").enter("R&D");
        assertEquals("5", focus(view));
    }

    @Test
    void rightFormPluginSetsTheAppWhosePermissionsBuildTheTree() {
        TeamData.load(200L);
        // Both plugins run on one page opened without the app id: the right plugin sets
        // checkRightAppId to hraia, and the tree built from it shows user 200's subtree at 2.
        FormView view = Host.openForm("hrobs_myteam", null, new MyTeamRightFormPlugin(), new MyTeamLeftOrgTreeFormPlugin());
        assertEquals("hraia", view.getFormShowParameter().getCustomParam("checkRightAppId"));
        assertEquals(List.of("2"), ids(shownNodes(view)));
    }

    @Test
    void homeWorkbenchGetsTheOrgsTheTreeSelected() {
        FormView tree = openTree(100L);
        tree.<TreeView>getControl("treeview").clickNode("2");
        tree.getModel().setValue("chkincludechild", true);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_myteamhome");
        parameter.setParentPageId(tree.getPageId());
        // The home page, opened with the tree as its parent page, reads the tree's selection from
        // that page's cache.
        FormView home = Host.open(parameter, new MyTeamHomeFormPlugin());

        // The workbench control's globalCustomParam carries orgId with the clicked node as single
        // and the page_orgids list as multi.
        Map<String, Object> orgId = (Map<String, Object>) ((Map<String, Object>) home.state("workbenchap").get("globalCustomParam")).get("orgId");
        assertEquals("2", ((UniversalBO) orgId.get("single")).getId());
        assertEquals(List.of("2", "4", "5"), ((List<UniversalBO>) orgId.get("multi")).stream().map(UniversalBO::getId).collect(Collectors.toList()));
    }

    @Test
    void resolvingWithoutASelectedNodeFailsAsABusinessError() {
        FormView tree = openTree(100L);
        // With no cached node id, the parent page has nothing for the home plugin to resolve.
        tree.getPageCache().remove("currentTreeNodeId");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setParentPageId(tree.getPageId());
        FormView child = Host.open(parameter);
        // The context carries only the child page id, so resolving goes through the parent tree
        // page, and the missing node surfaces as a KDBizException.
        assertThrows(KDBizException.class, () -> new MyTeamHomePagePlugin().resolveGlobalParams(new ResolveGlobalParamsContext(child.getPageId(), null, null)));
    }

    @Test
    void defaultOrgIsTheRootForAllOrgUsersAndTheFirstActivePermittedOrgBySortCodeOtherwise() {
        List<WbGlobalParamDefineBO> params = List.of(new WbGlobalParamDefineBO("orgId"));
        TeamData.load(100L);
        // All-org user 100 defaults to root 1, and user 200 to the first active permitted org by
        // sort code, 5; once 5's businessstatus is 0, the default moves on to 4.
        assertEquals("1", defaultOrg(new ResolveGlobalParamDefaultsContext(100L, 7L, params)));
        assertEquals("5", defaultOrg(new ResolveGlobalParamDefaultsContext(200L, 7L, params)));
        Store.find("haos_adminorghr", 5L).set("businessstatus", "0");
        assertEquals("4", defaultOrg(new ResolveGlobalParamDefaultsContext(200L, 7L, params)));
        // With no param definitions the map stays empty, so orgId is only resolved when it is
        // asked for.
        assertTrue(new MyTeamHomePagePlugin().resolveGlobalParamDefaults(new ResolveGlobalParamDefaultsContext(200L, 7L, List.of())).getParamMap().isEmpty());
    }

    /**
     * Takes the single org's id from the orgId entry of a fresh plugin's defaults; an absent orgId
     * entry ends in a NullPointerException.
     */
    private static String defaultOrg(ResolveGlobalParamDefaultsContext context) {
        WbGlobalParamBo defaults = new MyTeamHomePagePlugin().resolveGlobalParamDefaults(context);
        return ((UniversalBO) ((Map<String, Object>) defaults.getParamMap().get("orgId")).get("single")).getId();
    }
}
