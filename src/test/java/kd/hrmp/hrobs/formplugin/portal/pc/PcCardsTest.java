/*
 * Checks the PC cards embedded in the home: the common-app card's generated panels and tile
 * clicks, the custom template title, and the employee card's fields. Each test reloads portal
 * data, opens the PC home, and reuses the parameter of the home's second card with a new form id.
 * That way every card sees the card and layout ids the home passed. Editing stored rows before
 * opening covers the cases of no apps, an unset entry date and missing culture.
 */
package kd.hrmp.hrobs.formplugin.portal.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.hrmp.hrobs.formplugin.portal.PortalData;

class PcCardsTest {

    @BeforeEach
    void setUp() {
        PortalData.load();
    }

    /** The card form as the PC home shows it for its second layout entry. */
    private static FormView openCard(String formId, AbstractFormPlugin plugin) {
        // Opens the PC home in VIEW status and takes the second shown form, the card for the
        // second layout entry.
        FormView home = Host.openForm("hrobs_pc_home", OperationStatus.VIEW, new HomePlugin());
        FormShowParameter card = home.shownForms().get(1);
        card.setFormId(formId);
        return Host.open(card, plugin);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> control) {
        return (List<Map<String, Object>>) control.get("items");
    }

    @Test
    void commonAppCardShowsPermittedAppsAndOpensThem() {
        FormView view = openCard("hrobs_pc_commonapp", new PcCommonAppPlugin());
        Map<String, Object> root = view.controlMetas().get(0);
        assertEquals("rootflexpanelap", root.get("id"));
        // The root panel has two children: a header panel whose first item is the title label, and
        // a tile panel.
        Map<String, Object> title = items(items(root).get(0)).get(0);
        assertEquals("Apps", title.get("name"));
        List<Object> tiles = items(items(root).get(1)).stream().map(tile -> tile.get("key")).collect(Collectors.toList());
        assertEquals(List.of("appflex#hr_leave#0#billformmodel#41#0", "appflex#null#1#null#43#null"), tiles);
        // Reaches into the second tile: tile panel, then tile 2, then its first child, then that
        // child's first child, which is the image control imagekey2.
        assertEquals("imagekey2", items(items(items(items(root).get(1)).get(1)).get(0)).get(0).get("key"));

        view.click("appflex#hr_leave#0#billformmodel#41#0");
        FormShowParameter app = view.shownForms().get(0);
        assertTrue(app instanceof BillShowParameter);
        assertEquals("hr_leave", app.getFormId());
        // The app's page id is the card's parent page id followed by the app's form id.
        assertEquals(view.getFormShowParameter().getParentPageId() + "hr_leave", app.getPageId());
        // On PC the app opens in a new main tab with mode quick, where mobile used mode mob and
        // added checkRightAppId.
        assertEquals(ShowType.MainNewTabPage, app.getOpenStyle().getShowType());
        assertEquals(Map.of("mode", "quick"), app.getCustomParams());

        view.click("appflex#null#1#null#43#null");
        assertEquals(List.of("https://news.test/pc"), view.openedUrls());
    }

    @Test
    void tileOfAppWithoutPageShowsItsError() {
        FormView view = openCard("hrobs_pc_commonapp", new PcCommonAppPlugin());
        // This tile's key has null in the model field; clicking it gives the error message and
        // opens no form.
        view.click("appflex#formId#0#null#44#0");
        assertEquals(List.of("error: 未设置应用处理页面，无法跳转"), view.messages());
        assertTrue(view.shownForms().isEmpty());
    }

    @Test
    void tileOfFormAppWithoutObjectTypeOpensTheForm() {
        FormView view = openCard("hrobs_pc_commonapp", new PcCommonAppPlugin());
        // A dynamic form tile whose last key field is empty still opens its form.
        view.click("appflex#hr_news#0#dynamicformmodel#41#");
        assertEquals("hr_news", view.shownForms().get(0).getFormId());
    }

    @Test
    void commonAppCardWithoutAppsHasEmptyPanels() {
        // With no layout apps and no cards, both panels are built empty and the tile panel has no
        // overflow setting.
        Store.table("hrobs_cardlayoutapp").clear();
        Store.table("hrobs_card").clear();
        Map<String, Object> root = openCard("hrobs_pc_commonapp", new PcCommonAppPlugin()).controlMetas().get(0);
        assertTrue(items(items(root).get(0)).isEmpty());
        assertTrue(items(items(root).get(1)).isEmpty());
        assertNull(items(root).get(1).get("overflow"));
    }

    @Test
    void customTemplateCardShowsTheCardTitle() {
        FormView view = openCard("hrobs_pc_customtemplate", new PcCustomTemplatePlugin());
        assertEquals("Apps", view.state("titlelabelap").get("text"));
    }

    @Test
    void employeeCardShowsThePersonAndDaysSinceEntry() {
        // An entry date 36 hours ago must show as 2 days, so the count is not the plain floor of
        // the 1.5 days elapsed.
        Store.find("hrpi_empentrel", 1L).set("entrydate", new Date(System.currentTimeMillis() - 36 * 3600 * 1000L));
        FormView view = openCard("hrobs_pc_empinfocard", new PcEmpInfoPlugin());
        assertEquals("/avatar/500.png", view.getModel().getValue("headsculpture"));
        assertEquals("Hi, Zhang San", view.getModel().getValue("name"));
        assertEquals("ACME", view.state("company").get("text"));
        // The company icon is shown and the job text filled, while the position and its std icon
        // are hidden.
        assertEquals(Boolean.TRUE, view.state("company_icon").get("visible"));
        assertEquals("Engineer", view.state("job").get("text"));
        assertEquals(Boolean.FALSE, view.state("position").get("visible"));
        assertEquals(Boolean.FALSE, view.state("std_icon").get("visible"));
        assertEquals("我们已携手同行2天", view.getModel().getValue("entrydays"));
        assertEquals("Grow together", view.getModel().getValue("corporateculture"));
    }

    @Test
    void entryDaysAreZeroAndCultureHidesWhenUnset() {
        // A null entry date gives 0 days, and with the culture table empty the panel flexpanelap11
        // is hidden.
        Store.find("hrpi_empentrel", 1L).set("entrydate", null);
        Store.table("hrobs_corporateculture").clear();
        FormView view = openCard("hrobs_pc_empinfocard", new PcEmpInfoPlugin());
        assertEquals("我们已携手同行0天", view.getModel().getValue("entrydays"));
        assertEquals(Boolean.FALSE, view.state("flexpanelap11").get("visible"));
    }
}
