/*
 * Drives the card data-set configuration forms, the field picker list and the drill dialog through
 * Host, using a design config read from a classpath resource. setUp stores record 1 with that
 * config and record 2 with only an id, and every test opens one of these records as a bill. The
 * usual path is to click a toolbar item so the form shows the picker, open the shown parameter
 * with CardDataSetChooseFieldListPlugin, select rows and confirm, then read the grid back through
 * keys. Within a test, shownForms keeps earlier dialogs, so a second dialog is read at index 1,
 * not 0.
 */
package kd.hrmp.hrobs.formplugin.workbench.datasetconfig;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class CardDataSetConfigPluginsTest {

    /**
     * Used both as the Store table name and as the bill form id that Host opens.
     */
    private static final String DATA_SET = "hrobs_carddatasetinfo";

    @BeforeEach
    void setUp() throws IOException {
        // Runs before every test, so each test begins from Host.reset and the same two stored
        // records.
        Host.reset();
        JSONObject dataSet = new JSONObject();
        dataSet.put("id", 1);
        // The config is kept on the record as JSON text decoded as UTF-8; if the resource were
        // absent, getResourceAsStream would return null and readAllBytes would throw.
        dataSet.put("designconfig", new String(getClass().getResourceAsStream("/carddataset/designconfig.json").readAllBytes(), StandardCharsets.UTF_8));
        // Record 2 has no designconfig, and saveIsRefusedWithNoDimensionAndNoStatistic relies on
        // that.
        Store.load(new JSONObject(Map.of(DATA_SET, List.of(dataSet, Map.of("id", 2)))).toJSONString());
    }

    @Test
    void configFormFillsItsGridsAndThePickerRefillsOne() {
        FormView view = Host.openBill(DATA_SET, 1L, OperationStatus.ADDNEW, new CardDataSetConfigFormPlugin());
        IDataModel model = view.getModel();
        // Grid rows follow the order of the config's lists; row 0's groupfieldtype is base data
        // whose id is "1".
        assertEquals(List.of("dept", "gender"), keys(model, "group"));
        assertEquals("1", ((DynamicObject) model.getValue("groupfieldtype", 0)).getString("id"));
        assertEquals(List.of("headcount"), keys(model, "statistic"));
        // The parameter's extra settings stay as raw JSON text in the tag field, not as parsed
        // values.
        assertEquals("{\"default\":\"today\"}", model.getValue("paramother_tag", 0));
        assertEquals(List.of("dept"), keys(model, "auth"));

        ((Toolbar) view.getControl("grouptoolbarap")).clickItem("group_newentry");
        ListShowParameter picker = (ListShowParameter) view.shownForms().get(0);
        assertEquals("hrobs_choosefield_page", picker.getBillFormId());
        // Each picker key is field key, display name and type id joined by '|', and the picker
        // opens with the grid's current dimensions already selected.
        assertArrayEquals(new Object[] {"dept|Department|1", "gender|Gender|2"}, picker.getSelectedRows());
        ListView list = (ListView) Host.open(picker, new CardDataSetChooseFieldListPlugin());
        // The group picker offers drilling and issort columns, while the parameter picker in
        // pickerKeepsAMustSelectParam offers mustselect instead.
        assertEquals(List.of("fieldid", "fieldnumber", "fieldtypename", "bdfield", "drilling", "issort"), list.columns());
        // Selecting only gender replaces the preselection, so confirming rewrites the grid to that
        // one row and drops dept.
        list.selectRows("gender|Gender|2");
        list.confirm();
        assertEquals(List.of("gender"), keys(model, "group"));
        assertEquals("hbss_sex", model.getValue("groupbdfield", 0));

        // The preview gets one key/showname map per row, dimensions first and statistics after.
        view.invokeOperation("preview_donothing");
        FormShowParameter preview = view.shownForms().get(1);
        assertEquals("hrobs_dspreview", preview.getFormId());
        assertEquals(List.of(Map.of("key", "gender", "showname", "Gender"), Map.of("key", "headcount", "showname", "Headcount")),
                preview.getCustomParam("previewKeyMapList"));

        // After a save the data bar is shown and the stored record holds the single remaining
        // group row.
        view.invokeOperation("save");
        assertEquals(true, view.state("bar_showdata").get("visible"));
        assertEquals(1, Store.find(DATA_SET, 1L).getDynamicObjectCollection("groupentryentity").size());
    }

    @Test
    void saveIsRefusedForADataSetThatACardShows() {
        // A card whose wbdscardinfo.dsconfig points at data set 1 makes that set referenced, so
        // the save below must fail and leave the stored record without a group entry.
        Store.load("{\"hrobs_wbcard\": [{\"id\": 9, \"number\": \"C1\", \"wbdscardinfo\": {\"dsconfig\": {\"id\": 1}}}]}");
        FormView view = Host.openBill(DATA_SET, 1L, OperationStatus.ADDNEW, new CardDataSetConfigFormPlugin());
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals(List.of("error: 该数据集已被页面引用，不能修改。"), view.messages());
        assertFalse(Store.find(DATA_SET, 1L).containsProperty("groupentryentity"));
    }

    @Test
    void saveIsRefusedWithNoDimensionAndNoStatistic() {
        // Record 2 is opened in EDIT; it has no dimensions or statistics, which is the case the
        // save check rejects.
        FormView view = Host.openBill(DATA_SET, 2L, OperationStatus.EDIT, new CardDataSetConfigReportFormPlugin());
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals(List.of("error: 请设置该数据集中维度或指标。"), view.messages());
    }

    @Test
    void reportFormKeepsTheDimensionsThatAStatisticDependsOn() {
        FormView view = Host.openBill(DATA_SET, 1L, OperationStatus.ADDNEW, new CardDataSetConfigReportFormPlugin());
        IDataModel model = view.getModel();
        // The report form shows the config's own display name for row 1 ("Sex"), not the picker
        // name "Gender".
        assertEquals("pivot", model.getValue("reporttype"));
        assertEquals("Sex", model.getValue("groupshowname", 1).toString());
        EntryGrid groups = view.getControl("groupentryentity");
        // packageData has to run before operateItems can report which operation links a row shows:
        // dept starts with the drill link, and gender only gets it once groupisdrilling is true.
        groups.packageData();
        assertEquals(Set.of("drillingdrl_donothing"), groups.operateItems("groupopcolumnap", 0));
        assertEquals(Set.of(), groups.operateItems("groupopcolumnap", 1));
        model.setValue("groupisdrilling", true, 1);
        assertEquals(Set.of("drillingdrl_donothing"), groups.operateItems("groupopcolumnap", 1));

        // Deleting dept is refused while statistic row 0 depends on it; once that statistic is
        // deleted, the same delete goes through.
        groups.selectRows(0, true);
        view.invokeOperation("group_deleteentry");
        assertEquals(List.of("error: 指标依赖维度：Dept，不能删除。"), view.messages());
        assertEquals(List.of("dept", "gender"), keys(model, "group"));
        ((EntryGrid) view.getControl("statisticentryentity")).selectRows(0, true);
        view.invokeOperation("statistic_deleteentry");
        view.invokeOperation("group_deleteentry");
        assertEquals(List.of("gender"), keys(model, "group"));

        ((Toolbar) view.getControl("statistictoolbarap")).clickItem("statistic_newentry");
        ListView list = (ListView) Host.open(view.shownForms().get(0), new CardDataSetChooseFieldListPlugin());
        list.selectRows("headcount|Headcount|3");
        list.confirm();
        assertEquals(List.of("gender", "dept"), keys(model, "group"));
    }

    @Test
    void pickerKeepsAMustSelectParam() {
        FormView view = Host.openBill(DATA_SET, 1L, OperationStatus.ADDNEW, new CardDataSetConfigFormPlugin());
        ((Toolbar) view.getControl("paramtoolbarap")).clickItem("param_newentry");
        ListView list = (ListView) Host.open(view.shownForms().get(0), new CardDataSetChooseFieldListPlugin());
        assertEquals(List.of("fieldid", "fieldnumber", "fieldtypename", "bdfield", "mustselect"), list.columns());
        // Both rows are selected first; the second call tries to keep only org, which would drop
        // the must-select date.
        list.selectRows("date|Date|4", "org|Org|1");
        list.selectRows("org|Org|1");
        assertEquals(List.of("error: Date筛选条件是必选条件，不能删除。"), list.messages());
        // The refused change leaves date selected, after org, and confirming writes the grid in
        // that same order.
        assertArrayEquals(new Object[] {"org|Org|1", "date|Date|4"}, list.selection().getPrimaryKeyValues());
        list.confirm();
        assertEquals(List.of("org", "date"), keys(view.getModel(), "param"));
    }

    @Test
    void pickerSearchFindsMatchesBeyondTheFirstPage() {
        // Builds PAGE_SIZE + 1 parameters (the loop bound is inclusive), so the last key, f +
        // PAGE_SIZE, falls past the first page.
        List<Map<String, Object>> params = new ArrayList<>();
        for (int i = 0; i <= ListView.PAGE_SIZE; i++) {
            params.add(Map.of("paramKey", "f" + i, "paramName", Map.of("localeValue", "F" + i), "paramFieldType", Map.of("id", 4, "name", "Date")));
        }
        String config = new JSONObject(Map.of("filterParamList", params)).toJSONString();
        Store.load(new JSONObject(Map.of(DATA_SET, List.of(Map.of("id", 3, "designconfig", config)))).toJSONString());
        FormView view = Host.openBill(DATA_SET, 3L, OperationStatus.ADDNEW, new CardDataSetConfigFormPlugin());
        ((Toolbar) view.getControl("paramtoolbarap")).clickItem("param_newentry");
        ListShowParameter picker = (ListShowParameter) view.shownForms().get(0);
        // The search text is prefixed with the column key and '#'; the match must be found even
        // though it is not on the first page.
        picker.getListFilterParameter().setFilter(new QFilter("fieldid", "like", "fieldid#f" + ListView.PAGE_SIZE));
        ListView list = (ListView) Host.open(picker, new CardDataSetChooseFieldListPlugin());
        assertEquals(List.of("f" + ListView.PAGE_SIZE), list.rows().stream().map(row -> row.getString("fieldid")).collect(Collectors.toList()));
    }

    @Test
    void reportFormPickerCopiesTheParamsOwnReportMustSelect() {
        FormView view = Host.openBill(DATA_SET, 1L, OperationStatus.ADDNEW, new CardDataSetConfigReportFormPlugin());
        ((Toolbar) view.getControl("paramtoolbarap")).clickItem("param_newentry");
        ListView list = (ListView) Host.open(view.shownForms().get(0), new CardDataSetChooseFieldListPlugin());
        list.selectRows("date|Date|4");
        list.confirm();
        IDataModel model = view.getModel();
        // parammustselect is true while paramreportmustselect is false for date, so the report
        // form copies the parameter's own report flag rather than reusing mustselect.
        assertEquals(List.of(true, false), List.of(model.getValue("parammustselect", 0), model.getValue("paramreportmustselect", 0)));
    }

    @Test
    void bothFormsFillAPickedStatisticForADataSetWithNoDimensions() {
        // Record 1's config with dimensionList removed is stored as record 3, so both plugins are
        // run against a set that has no dimensions.
        JSONObject config = JSON.parseObject(Store.find(DATA_SET, 1L).getString("designconfig"));
        config.remove("dimensionList");
        Store.load(new JSONObject(Map.of(DATA_SET, List.of(Map.of("id", 3, "designconfig", config.toJSONString())))).toJSONString());
        for (AbstractFormPlugin plugin : List.of(new CardDataSetConfigFormPlugin(), new CardDataSetConfigReportFormPlugin())) {
            FormView view = Host.openBill(DATA_SET, 3L, OperationStatus.ADDNEW, plugin);
            ((Toolbar) view.getControl("statistictoolbarap")).clickItem("statistic_newentry");
            ListView list = (ListView) Host.open(view.shownForms().get(0), new CardDataSetChooseFieldListPlugin());
            list.selectRows("headcount|Headcount|3");
            list.confirm();
            assertEquals(List.of("headcount"), keys(view.getModel(), "statistic"));
        }
    }

    @Test
    void drillDialogShowsTheDimensionsDrillTree() {
        FormView view = Host.openBill(DATA_SET, 1L, OperationStatus.ADDNEW, new CardDataSetConfigReportFormPlugin());
        EntryGrid groups = view.getControl("groupentryentity");
        // Row 0 is dept; the drill operation shows a dialog built from that dimension's drill
        // tree.
        groups.selectRows(0, true);
        view.invokeOperation("drillingdrl_donothing");
        FormView drill = Host.open(view.shownForms().get(0), new CardDataSetDrillDicFormPlugin());
        TreeNode root = nodes(drill).get(0);
        assertEquals("Dept", root.getText());
        assertEquals(List.of("company", "team"), root.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList()));
        assertEquals("Company", root.getChildren().get(0).getText());
        // Only the root node, dept, is expanded.
        assertEquals(List.of("dept"), drill.state("treeviewap").get("expanded"));

        // Gender has no drill tree, so its dialog, at index 1 because it is the second one shown,
        // holds a single placeholder node.
        groups.selectRows(1, true);
        view.invokeOperation("drillingdrl_donothing");
        FormView none = Host.open(view.shownForms().get(1), new CardDataSetDrillDicFormPlugin());
        assertEquals("无钻取目录", nodes(none).get(0).getText());
    }

    /**
     * Reads the rows of "<prefix>entryentity" and returns each row's "<prefix>key"; for example
     * "group" reads groupkey from groupentryentity.
     */
    private static List<String> keys(IDataModel model, String prefix) {
        return model.getEntryEntity(prefix + "entryentity").stream().map(row -> row.getString(prefix + "key")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<TreeNode> nodes(FormView view) {
        return (List<TreeNode>) view.state("treeviewap").get("nodes");
    }
}
