/*
 * Exercises the mobile home and the cards it embeds against the portal seed data. The home fills
 * one slot per layout card and links to a floating privacy page. Cards are opened by reusing the
 * show parameter the home built for a slot, with only the form id swapped, so each card sees the
 * same custom params. Tests clear or edit stored rows first to reach other branches: the simple
 * employee card, a missing layout, an app filtered out by its params.
 */
package kd.hrmp.hrobs.formplugin.portal.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.portal.PortalData;

class MobPortalTest {

    @BeforeEach
    void setUp() {
        // Loads portal data and logs in user 100 afresh for each test.
        PortalData.load();
    }

    private static FormView openHome() {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hrobs_mob_home");
        return Host.open(parameter, new HomePlugin());
    }

    /** The card form as the mobile home shows it in the given slot. */
    private static FormView openCard(int slot, String formId, AbstractFormPlugin plugin) {
        // Reuses the home's parameter for the slot, so cardId, cardLayoutId and the page id stay
        // as the home set them; only the form id is replaced with the plugin's form.
        FormShowParameter card = openHome().shownForms().get(slot);
        card.setFormId(formId);
        return Host.open(card, plugin);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> keys(Map<String, Object> panel) {
        return ((List<Map<String, Object>>) panel.get("items")).stream().map(item -> item.get("key")).collect(Collectors.toList());
    }

    @Test
    void homeFillsOneSlotPerLayoutCard() {
        FormView view = openHome();
        assertEquals("flexpanelap", view.controlMetas().get(0).get("id"));
        // Two layout cards give two slot panels, keyed cardflexpanel0 and cardflexpanel1.
        assertEquals(List.of("cardflexpanel0", "cardflexpanel1"), keys(view.controlMetas().get(0)));
        FormShowParameter first = view.shownForms().get(0);
        assertEquals("hrobs_mob_empinfocard", first.getFormId());
        assertEquals("cardflexpanel0", first.getOpenStyle().getTargetKey());
        // The first card's page id is the home's page id followed by 31.
        assertEquals(view.getPageId() + "31", first.getPageId());
        assertEquals(23L, (Long) first.getCustomParam("cardLayoutId"));
        FormShowParameter second = view.shownForms().get(1);
        assertEquals("hrobs_mob_customtemplate", second.getFormId());
        assertEquals(33L, (Long) second.getCustomParam("cardId"));

        // The privacy link opens the mobile privacy form floating, as the third shown form.
        view.click("hyperlinkap");
        assertEquals("hrobs_mob_privacy", view.shownForms().get(2).getFormId());
        assertEquals(ShowType.Floating, view.shownForms().get(2).getOpenStyle().getShowType());
    }

    @Test
    void employeeCardIsSimpleWithoutCorporateCulture() {
        // With no corporate culture rows, the first slot switches to the simple employee form.
        Store.table("hrobs_corporateculture").clear();
        assertEquals("hrobs_mob_empinfo_simple", openHome().shownForms().get(0).getFormId());
    }

    @Test
    void homeWithoutLayoutFailsWithItsMessage() {
        // With no scheme layout, opening the home throws a KDBizException with this message
        // instead of showing an empty home.
        Store.table("hrobs_portalschemelayout").clear();
        KDBizException error = assertThrows(KDBizException.class, MobPortalTest::openHome);
        assertEquals("首页方案布局不存在，请检查方案配置是否正确。", error.getMessage());
    }

    @Test
    void commonAppCardShowsPermittedAppsAndOpensThem() {
        FormView view = openCard(1, "hrobs_mob_commonapp", new MobCommonAppPlugin());
        assertEquals(List.of("titlelabelap"), keys(view.controlMetas().get(0)));
        // Each tile key joins several fields with '#'; fields an app lacks appear as the text
        // null, as in the third key.
        assertEquals(List.of("appflex#hr_leave#0#billformmodel#41#0", "appflex#hspp_mobpwdinit#0#mobileformmodel#45#null",
                "appflex#null#1#null#43#null"), keys(view.controlMetas().get(1)));

        view.click("appflex#hr_leave#0#billformmodel#41#0");
        FormShowParameter app = view.shownForms().get(0);
        assertTrue(app instanceof MobileBillShowParameter);
        assertEquals("hr_leave_mob", app.getFormId());
        // A bill app opens as a mobile bill under the form id with _mob appended, with mode mob
        // and checkRightAppId hssc as custom params.
        assertEquals(Map.of("mode", "mob", "checkRightAppId", "hssc"), app.getCustomParams());
        // The third tile opens a URL rather than a form, and the URL is recorded in openedUrls.
        view.click("appflex#null#1#null#43#null");
        assertEquals(List.of("https://news.test/m"), view.openedUrls());
    }

    @Test
    void salaryAppNeedsTheSalaryPermissionUnlessItsParamsWaiveIt() {
        // Setting isSum to 1 in the params of app 45's first entry leaves only the other two
        // tiles; the hspp_mobpwdinit tile is no longer shown.
        Store.find("hrobs_appconfig", 45L).getDynamicObjectCollection("entryentity").get(0).set("params_tag", "{\"isSum\":\"1\"}");
        FormView view = openCard(1, "hrobs_mob_commonapp", new MobCommonAppPlugin());
        assertEquals(List.of("appflex#hr_leave#0#billformmodel#41#0", "appflex#null#1#null#43#null"), keys(view.controlMetas().get(1)));
    }

    @Test
    void customTemplateCardShowsTheCardTitle() {
        FormView view = openCard(1, "hrobs_mob_customtemplate", new MobCustomTemplatePlugin());
        assertEquals("Mobile apps", view.state("titlelabelap").get("text"));
    }

    @Test
    void employeeCardShowsThePersonWithJobForMissingPosition() {
        FormView view = openCard(0, "hrobs_mob_empinfocard", new MobEmpInfoPlugin());
        // The name field is prefixed with the Hi~ greeting.
        assertEquals("Hi~Zhang San", view.getModel().getValue("name"));
        assertEquals("HR Dept", view.state("adminorg").get("text"));
        // With no position stored, the position text shows the job name.
        assertEquals("Engineer", view.state("position").get("text"));
        // The day count depends on today's date, so only the text pattern is checked.
        assertTrue(((String) view.getModel().getValue("entrydays")).matches("我们已携手同行\\d+天"));
        assertEquals("Grow together", view.getModel().getValue("corporateculture"));
    }
}
