/*
 * Drives the workbench app info form through Host. It covers the default PC and mobile terminal
 * rows, picking an icon through a child picture selector, and the confirm that guards a change of
 * app source. It also covers save validation and the ordering of a stored record that has only a
 * mobile row. Messages build up across a view, so later assertions list every earlier message too.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class WbAppInfoFormPluginTest {

    /**
     * The confirm text shown whenever appsource changes; the tests compare whole message lists
     * against it.
     */
    private static final String SWITCH = "confirm: 应用来源切换，将清除应用配置信息，是否确认切换？";

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static FormView openNew() {
        return Host.openForm("hrobs_wbappinfo", OperationStatus.ADDNEW, new WbAppInfoFormPlugin());
    }

    @Test
    void linkAppWithPictureAndUrlIsSaved() {
        FormView view = openNew();
        // A new app starts with two terminal rows, PC "0" at index 0 and mobile "1" at index 1.
        assertEquals("0", view.getModel().getValue("terminal", 0));
        assertEquals("1", view.getModel().getValue("terminal", 1));

        view.invokeOperation("donothing_pic");
        assertEquals("ide_pictureselector", view.shownForms().get(0).getFormId());
        // Closing the selector with a value map hands the picked path back to the parent, which
        // shows it on imageap.
        view.closeChild("ide_pictureselector", Map.of("value", "/icons/app.png"));
        assertEquals("/icons/app.png", view.state("imageap").get("url"));

        view.getModel().setValue("remark", "pc", 0);
        view.getModel().setValue("appsource", "1");
        // Answering Yes keeps the new source: url becomes visible and the row data entered before
        // the switch, here remark on row 0, is cleared.
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Boolean.TRUE, view.state("url").get("visible"));
        assertNull(view.getModel().getValue("remark", 0));

        view.getModel().setValue("remark", "pc", 0);
        view.invokeOperation("save");
        // The first save is refused because row 0 has no url once the source is "1". The list
        // still holds the earlier confirm, so both messages appear in order.
        assertEquals(List.of(SWITCH, "error: 服务处理终端存在必填字段为空：跳转地址。"), view.messages());
        view.getModel().setValue("url", "https://pay.test", 0);
        view.invokeOperation("save");
        // The icon chosen in the selector is stored as systemicon, and the url lands on the first
        // entry row, the PC one.
        DynamicObject saved = Store.table("hrobs_wbappinfo").get(0);
        assertEquals("/icons/app.png", saved.getString("systemicon"));
        assertEquals("https://pay.test", saved.getDynamicObjectCollection("entryentity").get(0).getString("url"));
    }

    @Test
    void storedAppWithOnlyItsMobileRowGetsThePcRowFirst() {
        // The stored app has a single mobile row. Opening it must add the PC row in front, so the
        // mobile row moves to index 1 with its url intact.
        Store.load("{\"hrobs_wbappinfo\": [{\"id\": 5, \"appsource\": \"1\", \"entryentity\": [{\"terminal\": \"1\", \"url\": \"m.test\"}]}]}");
        FormView view = Host.openBill("hrobs_wbappinfo", 5L, OperationStatus.EDIT, new WbAppInfoFormPlugin());
        assertEquals("0", view.getModel().getValue("terminal", 0));
        assertEquals("1", view.getModel().getValue("terminal", 1));
        assertEquals("m.test", view.getModel().getValue("url", 1));
        // With appsource "1" the form field is hidden.
        assertEquals(Boolean.FALSE, view.state("form").get("visible"));
    }

    @Test
    void saveWithoutIconGivesItsError() {
        FormView view = openNew();
        view.invokeOperation("save");
        // The icon check runs first on save and stops it, so no row reaches the table.
        assertEquals(List.of("error: 应用图标不能为空"), view.messages());
        assertTrue(Store.table("hrobs_wbappinfo").isEmpty());
    }

    @Test
    void refusingTheAppsourceSwitchFlipsItBack() {
        FormView view = openNew();
        view.getModel().setValue("url", "https://pay.test", 0);
        view.getModel().setValue("appsource", "1");
        // Cancel puts appsource back to "0", hides url again, and keeps the url already typed. It
        // also removes the changeType page cache entry that held the pending switch.
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals("0", view.getModel().getValue("appsource"));
        assertEquals(Boolean.FALSE, view.state("url").get("visible"));
        assertEquals("https://pay.test", view.getModel().getValue("url", 0));
        assertEquals(List.of(SWITCH), view.messages());
        assertNull(view.getPageCache().get("changeType"));
    }
}
