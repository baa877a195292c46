/*
 * Checks the mobile message centre lists on the messagecenter.json data. Tapping a card opens the
 * workflow page of its record, and a record that changed meanwhile gives the refresh tip instead.
 * A pull-down refresh updates the count in the parent centre's tab caption.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.mobile;

import static kd.hrmp.hrobs.formplugin.messagecenter.MessageCenterData.CHANGED_TIP;
import static kd.hrmp.hrobs.formplugin.messagecenter.MessageCenterData.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.messagecenter.MessageCenterData;

class WorkflowMobileListsTest {

    @BeforeEach
    void setUp() {
        MessageCenterData.load();
    }

    @Test
    void tappedCardsOpenTheWorkflowPagesOfTheirRecords() {
        ListView toHandle = Host.openList("hrobs_mob_wftohandle", new WorkflowToHandleListPlugin());
        assertEquals(List.of(4L), ids(toHandle));
        // A task opens in the page its record names, here wf_leave_approve_mob, with the list type
        // passed as processType.
        toHandle.tapRow("cardflexpanelap", 4L);
        FormShowParameter page = toHandle.shownForms().get(0);
        assertEquals("wf_leave_approve_mob", page.getFormId());
        assertEquals("toHandle", page.getCustomParam("processType"));

        ListView toApply = Host.openList("hrobs_mob_wftoapply", new WorkflowToApplyListPlugin());
        assertEquals(List.of(12L), ids(toApply));
        // An application opens in the mobile approval page, which is given the mobile list form in
        // listFormId.
        toApply.tapRow("cardflexpanelap", 12L);
        page = toApply.shownForms().get(0);
        assertEquals("wf_approvalpagemobile_bac", page.getFormId());
        assertEquals("wf_mobilemylist_mob", page.getCustomParam("listFormId"));
    }

    @Test
    void aTappedCardWhoseTaskWasHandledMeanwhileGivesATipAndRefreshes() {
        ListView view = Host.openList("hrobs_mob_wftohandle", new WorkflowToHandleListPlugin());
        // Marking task 4 handled after the list loaded means it is no longer a task to handle. The
        // tap then gives the tip, reloads the now empty list and opens nothing.
        Store.find("wf_task", 4L).set("handlestate", "approve");
        view.tapRow("cardflexpanelap", 4L);
        assertEquals(List.of(CHANGED_TIP), view.messages());
        assertEquals(List.of(), ids(view));
        assertTrue(view.shownForms().isEmpty());
    }

    @Test
    void pullDownRefreshRewritesTheParentTabCaption() {
        FormView centre = MessageCenterData.openMobile("handled");
        // The list the centre embeds is opened with both its list plug-in and the button plug-in.
        ListView list = (ListView) Host.open(centre.shownForms().get(0), new WorkflowHandledListPlugin(), new WorkflowListButtonPlugin());
        assertEquals("已处理(0)", centre.state("tabpageap_handled").get("text"));

        Store.find("wf_task", 4L).set("handlestate", "approve");
        // After task 4 is handled, the pull-down refresh reloads the list and rewrites the handled
        // tab's count from 0 to 1.
        list.pullDownRefresh();
        assertEquals("已处理(1)", centre.state("tabpageap_handled").get("text"));
        assertEquals(List.of(4L), ids(list));
    }
}
