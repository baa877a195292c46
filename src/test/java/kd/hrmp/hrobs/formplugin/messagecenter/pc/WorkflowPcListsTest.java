/*
 * Drives the PC workflow list plugins through hosted list views over the message-centre seed data.
 * Each test checks which task ids a list shows, the state values its column filter offers and the
 * form a subject link opens. It also checks how a list reacts when the linked task changes or
 * disappears. The last test hosts a list inside the PC centre together with the button plugin, so
 * the refresh and close buttons can be seen acting on the parent tab.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.pc;

import static kd.hrmp.hrobs.formplugin.messagecenter.MessageCenterData.CHANGED_TIP;
import static kd.hrmp.hrobs.formplugin.messagecenter.MessageCenterData.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.ValueMapItem;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Toolbar;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.messagecenter.MessageCenterData;

class WorkflowPcListsTest {

    @BeforeEach
    void setUp() {
        // Reloads the seed data before every test, because tests change stored tasks (setting a
        // state, deleting a row) and would otherwise affect each other.
        MessageCenterData.load();
    }

    /**
     * Reduces a column filter's combo items to their values, so the filter options compare as one
     * ordered list.
     */
    private static List<String> values(List<ValueMapItem> items) {
        return items.stream().map(ValueMapItem::getValue).collect(Collectors.toList());
    }

    @Test
    void toHandleListShowsPendingTasksNewestFirstAndRefreshesWhenATaskPageCloses() {
        ListView view = Host.openList("hrobs_wftohandle", new WorkflowToHandleListPlugin());
        // Task 2 comes before task 1 because the pending list shows the newest task first.
        assertEquals(List.of(2L, 1L), ids(view));
        assertEquals(List.of("willApproval", "willHandled", "dismissed", "freeze", "manualSuspended"), values(view.openColumnFilter("handlestate")));

        assertTrue(view.clickHyperLink("subject", 2L));
        FormShowParameter page = view.shownForms().get(0);
        assertEquals("wf_trip_approve", page.getFormId());
        assertEquals(2L, (Long) page.getCustomParam("id"));
        // Approve is not one of the pending states listed above, so once the child page closes and
        // the list refreshes, task 2 drops out.
        Store.find("wf_task", 2L).set("handlestate", "approve");
        view.closeChild("wf_trip_approve", null);
        assertEquals(List.of(1L), ids(view));
    }

    @Test
    void handledListShowsHandledTasksAndAVanishedOneGivesATipAndRefreshes() {
        ListView view = Host.openList("hrobs_wfhandled", new WorkflowHandledListPlugin());
        assertEquals(List.of(3L), ids(view));
        assertEquals(List.of("approve", "reject", "forceReject", "terminate", "handled"), values(view.openColumnFilter("handlestate")));
        view.clickHyperLink("subject", 3L);
        assertEquals("wf_leave_approve", view.shownForms().get(0).getFormId());

        // With task 3 deleted, the next link click can no longer find the task; the list shows the
        // changed tip instead of a form and refreshes to no rows.
        Store.delete("wf_task", 3L);
        view.clickHyperLink("subject", 3L);
        assertEquals(List.of(CHANGED_TIP), view.messages());
        assertEquals(List.of(), ids(view));
    }

    @Test
    void applicationListsShowFinishedAndRunningApplicationsOfTheUser() {
        ListView applied = Host.openList("hrobs_wfapplied", new WorkflowAppliedListPlugin());
        assertEquals(List.of(13L, 11L), ids(applied));
        applied.clickHyperLink("subject", 11L);
        assertEquals("wf_approvalview_bac", applied.shownForms().get(0).getFormId());

        ListView toApply = Host.openList("hrobs_wftoapply", new WorkflowToApplyListPlugin());
        assertEquals(List.of(12L), ids(toApply));
        toApply.clickHyperLink("subject", 12L);
        assertEquals("wf_approvalpage_bac", toApply.shownForms().get(0).getFormId());
    }

    @Test
    void appliedListKeepsAMainOrgFilterThatHoldsOrgs() {
        // Adds a permission row for user 100 on the applied list that holds org 12; with that org
        // filter in place, only application 13 remains.
        Store.load("{\"perm_userpermission\": [{\"user\": 100, \"entity\": \"hrobs_wfapplied\", \"org\": 12}]}");
        assertEquals(List.of(13L), ids(Host.openList("hrobs_wfapplied", new WorkflowAppliedListPlugin())));
    }

    @Test
    void refreshRewritesTheParentTabCaptionAndCloseClosesTheParent() {
        FormView centre = MessageCenterData.openPc(null);
        ListView list = (ListView) Host.open(centre.shownForms().get(0), new WorkflowToHandleListPlugin(), new WorkflowListButtonPlugin());
        // The parent tab caption carries the pending count: two pending tasks show as (2).
        assertEquals("待处理(2)", centre.state("tabpageap_toHandle").get("text"));

        Store.find("wf_task", 1L).set("handlestate", "approve");
        // Refresh re-reads the tasks; with task 1 approved only one remains, so the caption count
        // drops to 1 and the list keeps task 2.
        list.<Toolbar>getControl("bar_refresh").clickItem("bar_refresh");
        assertEquals("待处理(1)", centre.state("tabpageap_toHandle").get("text"));
        assertEquals(List.of(2L), ids(list));

        // The close button closes the parent centre, not only the hosted list.
        list.<Toolbar>getControl("bar_close").clickItem("bar_close");
        assertTrue(centre.isClosed());
    }
}
