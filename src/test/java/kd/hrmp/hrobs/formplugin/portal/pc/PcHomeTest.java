/*
 * Checks the PC home, hosted with the validation plugin ahead of the home plugin. The validation
 * gate cancels the open for users who are not employees unless the source is hrom. It also cancels
 * when no privacy statement exists, and asks for consent when the user has not signed one. Once
 * past the gate, the home lays out its grid and opens one card form per layout entry into the grid
 * container. Reselecting the home main tab opens the cards again unless a config row switches this
 * off.
 */
package kd.hrmp.hrobs.formplugin.portal.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.portal.PortalData;

class PcHomeTest {

    @BeforeEach
    void setUp() {
        PortalData.load();
    }

    private static FormView openHome() {
        // The validation plugin is listed before the home plugin.
        return Host.openForm("hrobs_pc_home", OperationStatus.VIEW, new HomeValidatePlugin(), new HomePlugin());
    }

    private static List<String> shownFormIds(FormView view) {
        return view.shownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList());
    }

    @Test
    void homeShowsOneCardFormPerLayoutEntry() {
        FormView view = openHome();
        // The grid layout comes from the layout's changed config; a later test blanks that field
        // to show the fallback to the older config.
        assertEquals("[grid]", view.state("gridcontainerap").get("layout"));
        assertEquals(Boolean.TRUE, view.state("gridcontainerap").get("hideSchemeEdit"));
        assertEquals(List.of("hrobs_pc_empinfocard", "my_pc_card"), shownFormIds(view));
        FormShowParameter card = view.shownForms().get(1);
        assertEquals(ShowType.InContainer, card.getOpenStyle().getShowType());
        assertEquals("gridcontainerap", card.getOpenStyle().getTargetKey());
        // The open style's custom params hold the ids as strings, while the show parameter's
        // custom params hold them as Longs.
        assertEquals(Map.of("id", "32", "cardId", "32", "cardLayoutId", "22"), card.getOpenStyle().getCustParam());
        assertEquals(32L, (Long) card.getCustomParam("cardId"));
        assertEquals(22L, (Long) card.getCustomParam("cardLayoutId"));
        // The page cache maps the card id 32 to the card's page id.
        assertEquals(card.getPageId(), view.getPageCache().get("32"));
        // flexpanelap1 stays hidden once the user has passed the gate.
        assertEquals(Boolean.FALSE, view.state("flexpanelap1").get("visible"));

        view.click("hyperlinkap");
        FormShowParameter privacy = view.shownForms().get(2);
        assertEquals("hrobs_pc_privacy", privacy.getFormId());
        assertEquals(ShowType.Modal, privacy.getOpenStyle().getShowType());
    }

    @Test
    void reselectingTheMainTabRefreshesTheCardsUnlessSwitchedOff() {
        FormView view = openHome();
        // Reselecting the home tab opens both cards again (2 forms become 4). Selecting another
        // tab adds none, and with hrobs_is_auto_fresh_pc_home set to false a further reselect adds
        // none either.
        view.selectMainTab("home_appmiantab");
        assertEquals(4, view.shownForms().size());
        view.selectMainTab("othertab");
        assertEquals(4, view.shownForms().size());
        Store.load("{\"hrobs_paramconfig\": [{\"id\": 1, \"number\": \"hrobs_is_auto_fresh_pc_home\", \"value\": \"false\"}]}");
        view.selectMainTab("home_appMianTab");
        assertEquals(4, view.shownForms().size());
    }

    @Test
    void layoutWithoutChangedConfigUsesItsConfig() {
        // Blanking config_tag on layout 2 makes the home use its older config, giving the layout
        // [old].
        Store.find("hrobs_portalschemelayout", 2L).set("config_tag", "");
        assertEquals("[old]", openHome().state("gridcontainerap").get("layout"));
    }

    @Test
    void userWhoIsNoEmployeeCannotOpenTheHome() {
        // User 101 is not an employee, so the open is cancelled with a message and no card forms
        // are shown.
        Host.login(101L, "guest");
        FormView view = openHome();
        assertEquals(List.of("cancel: 当前用户不是员工，无法访问。"), view.messages());
        assertTrue(view.shownForms().isEmpty());
    }

    @Test
    void homeOpenedFromHromSkipsTheGate() {
        Host.login(101L, "guest");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_pc_home");
        // With source hrom the employee check is skipped, so guest opens without messages; only
        // the validation plugin is hosted here.
        parameter.setCustomParam("source", "hrom");
        FormView view = Host.open(parameter, new HomeValidatePlugin());
        assertTrue(view.messages().isEmpty());
        assertEquals(Boolean.FALSE, view.state("flexpanelap1").get("visible"));
    }

    @Test
    void unsignedPrivacyIsAskedAndAgreeingShowsTheHome() {
        // With no privacy sign rows, the home hides its main panel and first shows the privacy
        // form. That form carries the statement's content, name and id 70.
        Store.table("hrobs_privacysign").clear();
        FormView view = openHome();
        assertEquals(Boolean.FALSE, view.state("flexpanelap").get("visible"));
        FormShowParameter privacy = view.shownForms().get(0);
        assertEquals("hrobs_pc_privacy", privacy.getFormId());
        assertEquals("We keep your data safe.", privacy.getCustomParam("content"));
        assertEquals("Privacy", privacy.getCustomParam("name"));
        assertEquals(70L, ((Number) privacy.getCustomParam("id")).longValue());
        // Closing the privacy form with TRUE counts as consent: the main panel is shown and the
        // home stays open.
        view.closeChild("hrobs_pc_privacy", Boolean.TRUE);
        assertEquals(Boolean.TRUE, view.state("flexpanelap").get("visible"));
        assertEquals(Boolean.FALSE, view.state("flexpanelap1").get("visible"));
        assertFalse(view.isClosed());
    }

    @Test
    void refusedPrivacyClosesTheHome() {
        Store.table("hrobs_privacysign").clear();
        FormView view = openHome();
        // Closing the privacy form with null closes the home itself.
        view.closeChild("hrobs_pc_privacy", null);
        assertTrue(view.isClosed());
    }

    @Test
    void homeWithoutPrivacyStatementIsCancelled() {
        // With no privacy statement stored, the open is cancelled with a message and the formName
        // custom param is set to the failure text.
        Store.table("hrobs_privacystatement").clear();
        FormView view = openHome();
        assertEquals(List.of("cancel: 未获取到隐私声明，请联系系统管理员确认是否已配置隐私声明。"), view.messages());
        assertEquals("操作失败。", view.getFormShowParameter().getCustomParam("formName"));
    }
}
