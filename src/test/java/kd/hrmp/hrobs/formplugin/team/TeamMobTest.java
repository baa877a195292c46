/*
 * Tests the mobile my-team page, the mobile member list and card, the card's phone and manager
 * popups, and the desktop card list that follows the org tree, all on TeamData's data in app
 * hraia. The my-team page keeps the chosen org in hradminorgfield and mirrors it into the page
 * cache as currentTreeNodeId and page_orgids, which the member list in its flexpanelap_member tab
 * reads. A list tap builds the card's show parameter, and each popup test reopens a parameter
 * recorded by the card with the matching plugin, so taps and opens chain as they do in use.
 * Manager opens are refused once the manager's relation has no org.
 */
package kd.hrmp.hrobs.formplugin.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.metadata.edit.AdminOrgFieldEdit;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class TeamMobTest {

    private static List<Object> ids(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    private static long orgId(FormView view) {
        // The chosen org is read from the page's data entity through the org field's id.
        return view.getModel().getDataEntity().getLong("hradminorgfield.id");
    }

    /** The user's mobile my-team page, in app hraia. */
    private static FormView openMyTeam(long userId) {
        TeamData.load(userId);
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hrobs_myteam_m");
        parameter.setAppId("hraia");
        return Host.open(parameter, new MyTeamMobFormPlugin());
    }

    /** The mobile member list, inside the member tab of the parent page when there is one. */
    private static ListView openMemberList(FormView parent) {
        MobileListShowParameter parameter = new MobileListShowParameter();
        parameter.setFormId("bos_moblist");
        parameter.setBillFormId("hrobs_teamempinfo_q");
        parameter.setAppId("hraia");
        if (parent != null) {
            // With a parent page, the list sits in the member tab and follows the parent's org;
            // without one it lists the user's members across the permitted range.
            parameter.setParentPageId(parent.getPageId());
            parameter.getOpenStyle().setTargetKey("flexpanelap_member");
        }
        return (ListView) Host.open(parameter, new TeamEmpMobListPlugin());
    }

    /** User 200 taps Li Si in the member list and his mobile card opens. */
    private static FormView openLiSiCard() {
        TeamData.load(200L);
        ListView list = openMemberList(null);
        // Selecting the row opens the card, which becomes the list's first shown form.
        list.selectRows(11L);
        return Host.open(list.shownForms().get(0), new TeamEmpMobFormPlugin());
    }

    @Test
    void myTeamDefaultsToTheFirstPermittedOrgAndItsPickerListsOnlyPermittedOrgs() {
        FormView view = openMyTeam(200L);
        // The page opens in edit status, and user 200 defaults to org 5, cached as both the node
        // id and the one-org list; the picker offers only orgs 4 and 5.
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        assertEquals(5L, orgId(view));
        assertEquals("5", view.getPageCache().get("currentTreeNodeId"));
        assertEquals("[5]", view.getPageCache().get("page_orgids"));
        assertEquals(List.of(4L, 5L), ids(view.<AdminOrgFieldEdit>getControl("hradminorgfield").openF7(0).rows()));

        assertEquals(1L, orgId(openMyTeam(100L)));
        // User 100 defaults to root 1, and user 300 gets an empty org picker.
        assertTrue(openMyTeam(300L).<AdminOrgFieldEdit>getControl("hradminorgfield").openF7(0).rows().isEmpty());
    }

    @Test
    void pickingAnotherOrgReloadsTheMemberListInTheTab() {
        FormView view = openMyTeam(200L);
        ListView list = openMemberList(view);
        assertEquals(List.of(12L), ids(list.rows()));
        // Picking org 4 updates both cache keys, and the list already open in the tab reloads in
        // place, showing 11 instead of 12.
        view.getModel().setValue("hradminorgfield", 4L);
        assertEquals("4", view.getPageCache().get("currentTreeNodeId"));
        assertEquals("[4]", view.getPageCache().get("page_orgids"));
        assertEquals(List.of(11L), ids(list.rows()));
    }

    @Test
    void clearingTheOrgPutsTheOldOrgBack() {
        FormView view = openMyTeam(200L);
        // Clearing the field is undone: org 5 comes back and page_orgids stays [5].
        view.getModel().setValue("hradminorgfield", null);
        assertEquals(5L, orgId(view));
        assertEquals("[5]", view.getPageCache().get("page_orgids"));
    }

    @Test
    void memberListShowsLiveOnJobMembersWithTheirJobLevelAndATapOpensTheMobileCard() {
        TeamData.load(200L);
        ListView list = openMemberList(null);
        assertEquals(List.of(11L, 12L), ids(list.rows()));
        // sourcesyskey carries the job level; row 12 holds the character '0' rather than a string.
        assertEquals("P5", list.rows().get(0).get("sourcesyskey"));
        assertEquals('0', list.rows().get(1).get("sourcesyskey"));

        list.selectRows(11L);
        FormShowParameter card = list.shownForms().get(0);
        assertEquals("hrobs_teamempdetail_m", card.getFormId());
        assertEquals(501L, (Long) card.getCustomParam("employeeId"));
        assertEquals(601L, (Long) card.getCustomParam("assignmentId"));
        assertEquals(11L, (Long) card.getCustomParam("empposorgrelId"));
        assertEquals("hraia", card.getCustomParam("checkRightAppId"));
        // The selection is cleared once the card has opened.
        assertTrue(list.selection().isEmpty());
    }

    @Test
    void userWithoutQueryPermissionCannotOpenTheMemberList() {
        TeamData.load(100L);
        ListView list = openMemberList(null);
        // User 100 lacks the query right on team members, so the open is cancelled with a message
        // and Host no longer knows the page.
        assertEquals(List.of("cancel: 无“团队成员”的“查询”权限，请联系管理员。"), list.messages());
        assertNull(Host.view(list.getPageId()));
    }

    @Test
    void memberCardShowsTheMemberAndItsRowsOpenTheManagersAndThePhone() {
        FormView card = openLiSiCard();
        // Header values are set as label text, while age, status and service years are model
        // values.
        assertEquals("Li Si", card.state("namelabelap").get("text"));
        assertEquals("E501", card.state("empnumberlabelap").get("text"));
        assertEquals("ACME", card.state("companylabelap").get("text"));
        assertEquals("Sales", card.state("labpositionlabelap").get("text"));
        assertEquals("30岁", card.getModel().getValue("age"));
        assertEquals("On the job", card.getModel().getValue("laborrelstatus"));
        assertEquals("3.5年", card.getModel().getValue("comserviceyear"));
        assertEquals(Boolean.FALSE, card.state("workplace").get("visible"));
        assertEquals(Boolean.TRUE, card.state("phone").get("visible"));
        // The manager row gets no visibility override, unlike the hidden workplace row.
        assertNull(card.state("flexdepmanager").get("visible"));

        card.click("flexdepmanager");
        card.click("phone");
        // Tapping the manager row opens a modal manager list with the depManagerList the card
        // cached, and tapping the phone opens the confirm popup with the number as phoneNo.
        FormShowParameter managers = card.shownForms().get(0);
        assertEquals("hrobs_leaderemp_m", managers.getFormId());
        assertEquals(ShowType.Modal, managers.getOpenStyle().getShowType());
        assertEquals(card.getPageCache().get("depManagerList"), managers.getCustomParam("depManagerList"));
        FormShowParameter phone = card.shownForms().get(1);
        assertEquals("hrobs_confirm_m", phone.getFormId());
        assertEquals("13900000000", phone.getCustomParam("phoneNo"));
    }

    @Test
    void confirmPopupShowsThePhoneSectionWithTheNumber() {
        FormView card = openLiSiCard();
        card.click("phone");
        FormView confirm = Host.open(card.shownForms().get(0), new TeamConfirmMobFormPlugin());
        // The confirm popup hides the workplace section, leaves the phone section untouched and
        // fills the phone field from phoneNo.
        assertEquals(Boolean.FALSE, confirm.state("workplaceflex").get("visible"));
        assertNull(confirm.state("phoneflex").get("visible"));
        assertEquals("13900000000", confirm.getModel().getValue("phone"));
    }

    @Test
    void managerPopupListsTheManagersOfTheCardAndATapOpensTheManagersCard() {
        FormView card = openLiSiCard();
        card.click("flexdepmanager");
        FormView managers = Host.open(card.shownForms().get(0), new TeamDepManagerMobFormPlugin());
        BillList list = managers.getControl("billlistap");
        // The popup lists managers from depManagerList, and tapping a name opens the manager's
        // card with employee 502 and relation 21.
        assertEquals(List.of(502L), ids(list.rows()));
        list.tapRow("namelap", 502L);
        FormShowParameter manager = managers.shownForms().get(0);
        assertEquals("hrobs_teamempdetail_m", manager.getFormId());
        assertEquals(502L, (Long) manager.getCustomParam("employeeId"));
        assertEquals(21L, (Long) manager.getCustomParam("empposorgrelId"));
    }

    @Test
    void tappingAManagerOutsideThePermittedOrgsGivesAnError() {
        FormView card = openLiSiCard();
        card.click("flexdepmanager");
        FormView managers = Host.open(card.shownForms().get(0), new TeamDepManagerMobFormPlugin());
        // With relation 21's org cleared, a tap on the manager row gives the permission error and
        // opens no card.
        Store.find("hrpi_empposorgrel", 21L).set("adminorg", null);
        managers.<BillList>getControl("billlistap").tapRow("leaderemplap", 502L);
        assertEquals(List.of("error: 您没有权限查看该部门负责人信息。"), managers.messages());
        assertTrue(managers.shownForms().isEmpty());
    }

    @Test
    void cardListFollowsTheTreeWithOrWithoutSubOrgsOpensTheDetailAndClosesItsParent() {
        FormView tree = MyTeamOrgTreeTest.openTree(200L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hrobs_teamempinfo_q");
        parameter.setAppId("hraia");
        parameter.setParentPageId(tree.getPageId());
        parameter.getOpenStyle().setTargetKey("flexpanelap_member");
        ListView cards = (ListView) Host.open(parameter, new TeamEmpCardListPlugin());
        // Under user 200's tree, focused on org 5, the card list shows members 12 and 14.
        assertEquals(List.of(12L, 14L), ids(cards.rows()));

        cards.getModel().setValue("checkboxfield", true);
        // The list's include-subs check is written into the tree's page cache as text, so clicking
        // 2 then brings in 11 from a sub org.
        assertEquals("true", tree.getPageCache().get("checkboxfield"));
        tree.<TreeView>getControl("treeview").clickNode("2");
        assertEquals(List.of(11L, 12L, 14L), ids(cards.rows()));

        cards.tapRow("cardflexpanelap", 11L);
        FormShowParameter detail = cards.shownForms().get(0);
        assertEquals("hrobs_teamempdetail", detail.getFormId());
        assertEquals(501L, (Long) detail.getCustomParam("employeeId"));
        // Closing the card list also closes its parent tree page.
        cards.close();
        assertTrue(tree.isClosed());
    }
}
