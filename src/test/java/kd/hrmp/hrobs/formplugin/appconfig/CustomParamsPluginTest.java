/*
 * Drives the custom parameters dialog (hrobs_customparams) through Host. A JSON object passed as
 * params_tag fills one entry row per key. The OK operation donothing_btnok returns the rows as a
 * map and closes the dialog. Faulty rows, a full table and view mode are checked through the
 * messages and control states recorded on the view. Host.reset before each test keeps one test's
 * views and messages out of the next.
 */
package kd.hrmp.hrobs.formplugin.appconfig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

class CustomParamsPluginTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    private static FormView open(String paramsTag, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_customparams");
        parameter.setStatus(status);
        parameter.setCustomParam("params_tag", paramsTag);
        return Host.open(parameter, new CustomParamsPlugin());
    }

    /**
     * Writes name/value pairs into rows 0, 1, ... in turn, overwriting what those rows held. Rows
     * past the pairs keep their values, and an odd last argument is ignored because the loop runs
     * namesAndValues.length / 2 times.
     */
    private static void fill(FormView view, String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length / 2; i++) {
            view.getModel().setValue("paramname", namesAndValues[2 * i], i);
            view.getModel().setValue("paramvalue", namesAndValues[2 * i + 1], i);
        }
    }

    @Test
    void paramsAreEditedAndReturnedInTheirOrder() {
        FormView view = open("{\"zone\":\"east\",\"app\":\"1\"}", OperationStatus.EDIT);
        assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("zone", view.getModel().getValue("paramname", 0));
        // With two rows, the selected index 1 is the last row.
        assertArrayEquals(new int[] {1}, ((EntryGrid) view.getControl("entryentity")).getSelectRows());
        view.getModel().setValue("paramvalue", " west ", 0);
        view.invokeOperation("donothing_btnok");
        // Keys come back in the tag's order, not sorted, and the padded value " west " is returned
        // as "west".
        assertEquals(List.of("zone", "app"), new ArrayList<>(((Map<?, ?>) view.returnedData()).keySet()));
        assertEquals("west", ((Map<?, ?>) view.returnedData()).get("zone"));
        assertTrue(view.isClosed());
    }

    @Test
    void emptyDialogStartsWithOneRowAndViewShowsCancel() {
        FormView view = open(null, OperationStatus.VIEW);
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"));
        assertEquals(Boolean.TRUE, view.state("cancel").get("visible"));
    }

    @Test
    void invalidRowsGiveTheLastRowsTip() {
        FormView view = open("{\"a\":\"1\",\"b\":\"2\",\"c\":\"3\"}", OperationStatus.EDIT);
        // Each round leaves more than one row faulty, and the tip recorded is that of the last
        // faulty row. In round one, row 0 has an empty name, row 1 the invalid name 1b, and row 2
        // keeps c/3 from the tag. In round two, row 1 has an empty value and row 2 repeats a.
        // Round three ends on an all-empty row.
        fill(view, "", "1", "1b", "2");
        view.invokeOperation("donothing_btnok");
        fill(view, "a", "1", "b", "", "a", "3");
        view.invokeOperation("donothing_btnok");
        fill(view, "a", "1", "b", "2", "", "");
        view.invokeOperation("donothing_btnok");
        assertEquals(List.of("tip: 参数名只能包含字母、数字、下划线且必须以字母开头，请重新输入。", "tip: 参数名：a重复，请重新输入。",
                "tip: 参数名、参数值不能为空。"), view.messages());
        assertNull(view.returnedData());
        assertFalse(view.isClosed());
    }

    @Test
    void theHundredthRowIsRefused() {
        // The tag holds 98 parameters, p0 to p97, so one newentry reaches 99 rows and the next one
        // is refused with the limit tip.
        StringBuilder tag = new StringBuilder("{\"p0\":\"v\"");
        for (int i = 1; i < 98; i++) {
            tag.append(",\"p").append(i).append("\":\"v\"");
        }
        FormView view = open(tag.append('}').toString(), OperationStatus.EDIT);
        view.invokeOperation("newentry");
        assertEquals(99, view.getModel().getEntryRowCount("entryentity"));
        view.invokeOperation("newentry");
        assertEquals(99, view.getModel().getEntryRowCount("entryentity"));
        assertEquals(List.of("tip: 已达到应用参数个数上限99个，无法继续新增。"), view.messages());
    }
}
