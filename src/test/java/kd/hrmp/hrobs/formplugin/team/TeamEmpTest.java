/*
 * Tests the desktop team member list, the pending-member trial list and the member detail page on
 * TeamData's data, each test as user 200. The list's hyperlink builds the detail page's show
 * parameter from the employee, assignment and relation ids plus the rights app. The detail tests
 * reopen that same parameter with TeamEmpDetailFormPlugin, so list and detail are exercised as one
 * path. The detail page fills labels and computed texts from those ids, adds anchors as its
 * embedded forms show, and opens a manager's detail only while that manager's relation sits in a
 * permitted org.
 */
package kd.hrmp.hrobs.formplugin.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class TeamEmpTest {

    private static List<Object> ids(List<DynamicObject> rows) {
        // Primary keys in row order, so the assertions check both the rows and their order.
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /** User 200's team member list, in app hraia. */
    private static ListView openEmployeeList() {
        TeamData.load(200L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hrobs_teamempinfo_q");
        parameter.setAppId("hraia");
        return (ListView) Host.open(parameter, new TeamEmployeeListPlugin());
    }

    @Test
    void employeeListShowsLiveHiredMembersAndItsLinkOpensTheDetailPage() {
        ListView list = openEmployeeList();
        // Of user 200's members, only relation row 11 passes the list's live and hired filter.
        assertEquals(List.of(11L), ids(list.rows()));
        list.clickHyperLink("hrpi_employee.name", 11L);
        FormShowParameter detail = list.shownForms().get(0);
        assertEquals("hrobs_teamempdetail", detail.getFormId());
        // The link turns the clicked row into three ids, employee 501, assignment 601 and relation
        // 11, and passes the list's app on as checkRightAppId.
        assertEquals(501L, (Long) detail.getCustomParam("employeeId"));
        assertEquals(601L, (Long) detail.getCustomParam("assignmentId"));
        assertEquals(11L, (Long) detail.getCustomParam("empposorgrelId"));
        assertEquals("hraia", detail.getCustomParam("checkRightAppId"));
    }

    @Test
    void trialListShowsPendingMembersOfTheUsersMainOrg() {
        TeamData.load(200L);
        ListView list = Host.openList("hrobs_waitregquery", new TeamEmpTrialListPlugin());
        // The trial list opened by entity number shows row 501 as the only pending member of user
        // 200's main org.
        assertEquals(List.of(501L), ids(list.rows()));
    }

    @Test
    void detailPageShowsTheMemberAndAnchorsAndOpensHisManager() {
        ListView list = openEmployeeList();
        list.clickHyperLink("hrpi_employee.name", 11L);
        FormView detail = Host.open(list.shownForms().get(0), new TeamEmpDetailFormPlugin());

        assertEquals("Li Si", detail.getModel().getDataEntity().getString("employee.name"));
        // Age and year values come back as texts with a unit, and company service years keep one
        // decimal place, as in 3.5.
        assertEquals("30岁", detail.getModel().getValue("age"));
        assertEquals("Sales", detail.getModel().getValue("labposition"));
        assertEquals("岗位", ((Tips) detail.state("positionicon").get("tips")).getContent().getLocaleValue());
        assertEquals("On the job", detail.getModel().getValue("laborrelstatus"));
        assertEquals("3.5年", detail.getModel().getValue("comserviceyear"));
        assertEquals("8年", detail.getModel().getValue("socialworkage"));
        // The phone section is shown and the workplace section hidden.
        assertEquals(Boolean.TRUE, detail.state("flexphone").get("visible"));
        assertEquals(Boolean.FALSE, detail.state("flexworkplace").get("visible"));
        // The page opens on the base info tab, with the talent portrait tab and the tab navigation
        // both hidden.
        assertEquals("tabpageap_baseinfo", detail.state("tabap").get("currentTab"));
        assertEquals(Boolean.FALSE, detail.state("tabpageap_talentportrait").get("visible"));
        assertEquals(Boolean.TRUE, detail.state("tabap").get("hideNav"));

        // Anchors are added only as each embedded form shows, in the order shown, and each show
        // also records its form in shownForms.
        detail.<EmbedForm>getControl("embed_percontact").show();
        detail.<EmbedForm>getControl("embed_empentrel").show();
        detail.<EmbedForm>getControl("embed_empposorgrel").show();
        List<AnchorItems> anchors = (List<AnchorItems>) detail.state("anchorcontrolap").get("items");
        assertEquals(List.of("联系方式", "劳动关系", "任职信息"), anchors.stream().map(AnchorItems::getCaption).collect(Collectors.toList()));
        // The contact anchor targets its own embed control, while the other two target the panels
        // that enclose their sections.
        assertEquals(List.of("embed_percontact", "advconap_baseinfo", "flexpanelap_empposorgrel"),
                anchors.stream().map(AnchorItems::getTarget).collect(Collectors.toList()));
        assertEquals(List.of("hrpi_percontact", "hrpi_empentrel", "hrpi_empposorgrel"),
                detail.shownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));

        BillList managers = detail.getControl("billlistap");
        // Manager 502's link opens another detail page for his relation row 21; it is the fourth
        // shown form, after the three embeds.
        assertEquals(List.of(502L), ids(managers.rows()));
        managers.clickHyperLink("name", 502L);
        FormShowParameter manager = detail.shownForms().get(3);
        assertEquals("hrobs_teamempdetail", manager.getFormId());
        assertEquals(21L, (Long) manager.getCustomParam("empposorgrelId"));
    }

    @Test
    void managerOutsideTheUsersOrgsIsNotOpened() {
        ListView list = openEmployeeList();
        list.clickHyperLink("hrpi_employee.name", 11L);
        FormView detail = Host.open(list.shownForms().get(0), new TeamEmpDetailFormPlugin());
        // With relation 21's adminorg cleared, the manager falls outside user 200's orgs, so the
        // link yields only the error message.
        Store.find("hrpi_empposorgrel", 21L).set("adminorg", null);
        detail.<BillList>getControl("billlistap").clickHyperLink("name", 502L);
        assertEquals(List.of("error: 您没有权限查看该部门负责人信息。"), detail.messages());
    }

    @Test
    void detailPageOfAMissingAssignmentStopsEarly() {
        TeamData.load(200L);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_teamempdetail");
        parameter.setCustomParam("employeeId", 501L);
        parameter.setCustomParam("assignmentId", 999L);
        parameter.setCustomParam("empposorgrelId", 11L);
        // Assignment 999 has no stored row, so loading stops early: no employee and no selectedTab
        // param are set, and showing an embed caches no anchor items.
        FormView detail = Host.open(parameter, new TeamEmpDetailFormPlugin());
        assertNull(detail.getModel().getValue("employee"));
        assertNull(detail.getFormShowParameter().getCustomParam("selectedTab"));
        detail.<EmbedForm>getControl("embed_percontact").show();
        assertNull(detail.getPageCache().getBigObject("anchorctrol_items"));
    }
}
