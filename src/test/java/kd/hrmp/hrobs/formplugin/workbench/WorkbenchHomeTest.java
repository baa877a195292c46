/*
 * Covers the workbench home entry plugins. The employee gate cancels the page for a non-employee
 * login unless the page is opened as a mobile preview. The solution matcher writes the published
 * solutions bound to the page, and whose range fits the user, into the solutionIds custom
 * parameter. setUp stores PortalData and then the solution, range and portal rows used below.
 */
package kd.hrmp.hrobs.formplugin.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.portal.PortalData;

class WorkbenchHomeTest {

    @BeforeEach
    void setUp() {
        PortalData.load();
        // Solution 83 is bound to another page and 84 is unpublished, so neither may ever appear.
        // Range "0" on 81 applies with no rule. Range "1" on 82 carries a rule tag that names a
        // scene.
        Store.load("{\"hrobs_wbpagesolution\": [{\"id\": 81, \"ispublished\": true, \"bindpage\": {\"number\": \"hrobs_workbench\"}},"
                + "{\"id\": 82, \"ispublished\": true, \"bindpage\": {\"number\": \"hrobs_workbench\"}},"
                + "{\"id\": 83, \"ispublished\": true, \"bindpage\": {\"number\": \"other_page\"}},"
                + "{\"id\": 84, \"ispublished\": false, \"bindpage\": {\"number\": \"hrobs_workbench\"}}],"
                + "\"hrobs_wbsolutionrange\": [{\"id\": 1, \"wbsolution\": 81, \"range\": \"0\"},"
                + "{\"id\": 2, \"wbsolution\": 82, \"range\": \"1\", \"rule_tag\": \"{\\\"userId\\\": \\\"100\\\", \\\"scene\\\": \\\"hr\\\"}\"}],"
                + "\"hrobs_wbbelongportal\": [{\"id\": 1, \"number\": \"hrobs_workbench\", \"mobpage\": {\"number\": \"hrobs_mob_workbench\"}}]}");
    }

    @Test
    void workbenchHomeTurnsAwayNonEmployeesAndHidesFloatingControls() {
        // The first opening runs under the login from PortalData and only checks the hidden
        // controls. The second runs after logging in as user 101 and must be cancelled.
        FormView view = Host.openForm("hrobs_workbench", OperationStatus.VIEW, new AiPortalHomeFormPlugin());
        assertEquals(Boolean.FALSE, view.state("floatmenu").get("visible"));
        assertEquals(Boolean.FALSE, view.state("kdxk_custedittool").get("visible"));
        Host.login(101L, "guest");
        view = Host.openForm("hrobs_workbench", OperationStatus.VIEW, new AiPortalHomeFormPlugin());
        assertEquals(List.of("cancel: 当前用户不是员工，无法访问。"), view.messages());
    }

    @Test
    void employeeGateIsSkippedForMobilePreview() {
        Host.login(101L, "guest");
        assertEquals(List.of("cancel: 当前用户不是员工，无法访问。"),
                Host.openForm("hrobs_workbench", OperationStatus.VIEW, new HREmpValidateFormPlugin()).messages());
        FormShowParameter preview = new FormShowParameter();
        preview.setFormId("hrobs_workbench");
        // Only the key is set, with a null value, and the gate is still skipped, so its presence
        // alone is what counts.
        preview.setCustomParam("mobilePreview", null);
        assertTrue(Host.open(preview, new HREmpValidateFormPlugin()).messages().isEmpty());
    }

    @Test
    void pageGetsTheSolutionsWhoseRangeAppliesToTheUser() {
        FormShowParameter page = new FormShowParameter();
        page.setFormId("hrobs_workbench");
        page.setCustomParam("ext_RuleEngineParams", Map.of("scene", "hr"));
        // With scene "hr" passed as rule engine parameters, 82's range rule matches and the list
        // is 81, 82. Without them only the rule-free range "0" solution 81 remains.
        assertEquals(List.of(81L, 82L), Host.open(page, new WorkbenchMatchSolutionRuleFormPlugin()).getFormShowParameter().getCustomParam("solutionIds"));
        assertEquals(List.of(81L), Host.openForm("hrobs_workbench", OperationStatus.VIEW, new WorkbenchMatchSolutionRuleFormPlugin())
                .getFormShowParameter().getCustomParam("solutionIds"));
    }

    @Test
    void mobilePageMatchesTheSolutionsOfItsPcPage() {
        MobileFormShowParameter page = new MobileFormShowParameter();
        page.setFormId("hrobs_mob_workbench");
        // hrobs_mob_workbench appears only as the mobile page of the portal row numbered
        // hrobs_workbench, so the mobile form inherits that page's solutions and gets 81.
        assertEquals(List.of(81L), Host.open(page, new WorkbenchMatchSolutionRuleFormPlugin()).getFormShowParameter().getCustomParam("solutionIds"));
    }
}
