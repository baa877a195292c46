/*
 * Checks the PC and mobile message centres and the mobile process card. The tests cover tab
 * captions with per-process counts, which list each centre opens and with which parameters, and
 * how a tap on a process-card tile opens the mobile centre on that process type. Seed data comes
 * from MessageCenterData before each test.
 */
package kd.hrmp.hrobs.formplugin.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.hrmp.hrobs.formplugin.messagecenter.MessageCenterData;
import kd.hrmp.hrobs.formplugin.portal.mobile.ProcessCardPlugin;

class MessageCenterTest {

    @BeforeEach
    void setUp() {
        MessageCenterData.load();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> control) {
        return (List<Map<String, Object>>) control.get("items");
    }

    private static List<Object> captions(Map<String, Object> control) {
        return items(control).stream().map(item -> item.get("name")).collect(Collectors.toList());
    }

    @Test
    void pcCentreHasATabPerProcessWithItsCountAndOpensTheSelectedList() {
        // Asks for the handled process. Each tab caption carries that process's count in
        // parentheses.
        FormView centre = MessageCenterData.openPc("handled");
        assertEquals(List.of("待处理(2)", "已处理(1)"), captions(centre.state("tabap")));
        // The first shown form is the selected list, embedded in the handled tab page, with custom
        // params holding the process type, its display name and terminal 0 for PC.
        ListShowParameter list = (ListShowParameter) centre.shownForms().get(0);
        assertEquals("hrobs_wfhandled", list.getBillFormId());
        assertEquals("tabpageap_handled", list.getOpenStyle().getTargetKey());
        assertEquals(ShowType.InContainer, list.getOpenStyle().getShowType());
        assertEquals(Map.of("processType", "handled", "terminal", "0", "processTypeName", "已处理"), list.getCustomParams());

        // Selecting another tab shows a second list form rather than replacing the first, so it
        // sits at index 1.
        centre.<Tab>getControl("tabap").select("tabpageap_toHandle");
        assertEquals("hrobs_wftohandle", ((ListShowParameter) centre.shownForms().get(1)).getBillFormId());
    }

    @Test
    void mobileCentreOpensTheMobileListOfTheFirstTabWhenTheAskedTypeIsMissing() {
        // Unknown is not a tab, so the centre falls back to its first tab. On mobile that is
        // handled, and the mobile tab order and counts differ from PC.
        FormView centre = MessageCenterData.openMobile("unknown");
        assertEquals(List.of("已处理(0)", "待处理(1)", "已申请(2)", "待申请(1)"), captions(centre.state("tabap")));
        MobileListShowParameter list = (MobileListShowParameter) centre.shownForms().get(0);
        assertEquals("hrobs_mob_wfhandled", list.getBillFormId());
        assertEquals(OperationStatus.VIEW, list.getStatus());
        // The mobile list gets terminal 1, where the PC list got 0.
        assertEquals("1", list.getCustomParam("terminal"));
    }

    @Test
    void processCardShowsTheFirstThreeTypesWithCountsAndOpensTheCentreOnATappedType() {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("hrobs_mob_processcard");
        // The card id 34 becomes part of the keys of the controls the card builds.
        parameter.setCustomParam("cardId", 34L);
        FormView card = Host.open(parameter, new ProcessCardPlugin());
        // The card builds its controls at runtime: the first meta's items are a header panel (a
        // title label and a more icon keyed with the card id) and a tile panel.
        List<Map<String, Object>> panels = items(card.controlMetas().get(0));
        assertEquals(List.of("My processes", "morevectorap_34"), List.of(items(panels.get(0)).get(0).get("name"), items(panels.get(0)).get(1).get("key")));
        List<Map<String, Object>> tiles = items(panels.get(1));
        // Only three tile keys are expected, each built as processflexpanelap_ plus the card id
        // plus the process type.
        assertEquals(List.of("processflexpanelap_34_handled", "processflexpanelap_34_toHandle", "processflexpanelap_34_applyed"),
                tiles.stream().map(tile -> tile.get("key")).collect(Collectors.toList()));
        // A tile's two captions are the process name and its count.
        assertEquals(List.of("已申请", "2"), captions(tiles.get(2)));

        // Tapping a tile opens the mobile message centre with the card id and the tapped type as
        // selectProcessType.
        card.click("processflexpanelap_34_applyed");
        FormShowParameter centre = card.shownForms().get(0);
        assertEquals("hrobs_mob_messagecenter", centre.getFormId());
        assertEquals(Map.of("cardId", 34L, "selectProcessType", "applyed"), centre.getCustomParams());
    }
}
