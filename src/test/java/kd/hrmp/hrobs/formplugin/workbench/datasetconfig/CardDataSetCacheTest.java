/*
 * Covers the card data set cache in an Elasticsearch-style store reached through EsStorageFactory.
 * The report plugin rebuilds an index and lists the logged-in user's documents with labelled
 * columns. The scheduled clean-and-warm task builds and fills the index of each enabled data set,
 * drops expired documents, and removes every cache index when the cache system parameter is off.
 * setUp loads the cache.json fixture and logs in as user 15, and each test reads the index back
 * through the es handle.
 */
package kd.hrmp.hrobs.formplugin.workbench.datasetconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.control.Toolbar;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.ReportView;
import kd.bos.standin.Store;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hrmp.hrobs.formplugin.workbench.schedule.CacheDataSetCleanAndHotScheduleTask;

class CardDataSetCacheTest {

    /**
     * Cache index names end with the data set id, so data set 1 uses this index and data set 2
     * would use hrobs_ds_cache_2.
     */
    private static final String INDEX = "hrobs_ds_cache_1";

    private EsStorage es;

    @BeforeEach
    void setUp() {
        Host.reset();
        es = EsStorageFactory.getStorage("hr");
        Store.loadFile(Path.of("src/test/resources/carddataset/cache.json"));
        Host.login(15L, "Alice");
    }

    @Test
    void reportRebuildsTheIndexAndShowsTheUsersDocumentsOnThePage() {
        ReportView view = openReport(Map.of("indexName", INDEX, "querywbpageset", "7"));
        // Opening with indexName and querywbpageset set locks the data set field.
        assertEquals(false, view.state("querycarddataset").get("enable"));
        ((Toolbar) view.getControl("toolbarap")).clickItem("mappingrebuild");
        assertEquals(List.of("success: 索引结构重建成功：" + INDEX), view.messages());
        // A freshly rebuilt index holds no documents, so the page is empty.
        assertEquals(List.of(), view.rows());

        es.bulkSave(INDEX, "doc_id", List.of(
                Map.of("doc_id", "a", "user_id", "15", "wbpage_id", "7", "wbcard_id", "C1", "created_at", "2026-01-02 03:04:05", "dim_dept", "Sales"),
                Map.of("doc_id", "b", "user_id", "16", "wbpage_id", "7", "wbcard_id", "C1", "dim_dept", "R&D")));
        // Document b belongs to user 16, so only a, owned by the logged-in user 15, becomes a row.
        assertTrue(view.query());
        Map<String, String> captions = view.columns().stream().map(ReportColumn.class::cast)
                .collect(Collectors.toMap(ReportColumn::getFieldKey, column -> column.getCaption().toString()));
        assertEquals("用户(user_id)", captions.get("user_id"));
        assertEquals("Dept(dim_dept)", captions.get("dim_dept"));
        assertEquals("Company(param_company)", captions.get("param_company"));
        assertEquals("As of-起始值(param_date_start)", captions.get("param_date_start"));
        assertFalse(captions.containsKey("doc_id"));
        assertEquals(1, view.rows().size());
        Row row = view.rows().get(0);
        // The user, page and card ids are shown as a name with the id in parentheses. Plain
        // dimension and date values come through unchanged.
        assertEquals("Alice(15)", row.getString("user_id"));
        assertEquals("HR home(7)", row.getString("wbpage_id"));
        assertEquals("Staff card(C1)", row.getString("wbcard_id"));
        assertEquals("2026-01-02 03:04:05", row.getString("created_at"));
        assertEquals("Sales", row.getString("dim_dept"));
    }

    @Test
    void queryNeedsADataSetAndItsIndex() {
        ReportView view = openReport(Map.of());
        // With no data set chosen, the query stops at the first error.
        assertFalse(view.query());
        view.getModel().setValue("querycarddataset", BusinessDataServiceHelper.loadSingle(2L, "hrobs_carddatasetinfo"));
        assertFalse(view.query());
        // Once data set 2 is chosen, the query fails because its index was never created, and the
        // message names the derived index.
        assertEquals(List.of("error: 请先选择数据集", "error: 索引不存在，请先执行结构重建：hrobs_ds_cache_2"), view.messages());
    }

    @Test
    void taskBuildsTheIndexOfEachEnabledDataSetAndWarmsIt() {
        runTask();
        // Data set 2 gets no index from the task, so only enabled data sets are built.
        assertFalse(es.isIndexExist("hrobs_ds_cache_2"));
        Map<?, ?> properties = (Map<?, ?>) es.getMapping(INDEX).get("properties");
        // The mapping holds the fixed doc_id and expire_at fields plus the data set's dim_, ind_
        // and param_ fields.
        assertTrue(properties.keySet().containsAll(List.of("doc_id", "expire_at", "dim_dept", "dim_team", "ind_headcount", "param_company", "param_date_op")));
        assertEquals(4, docs(List.of()).size());
        List<Map<String, Object>> alice = docs(List.of(new EsFilterField(null, "user_id", "=", new Object[] {"15"})));
        // Filtering on user 15 gives two of the four documents, in row_seq order. The second one
        // carries page 7, card C1 and headcount 30.
        assertEquals(List.of("Sales", "R&D"), alice.stream().map(doc -> doc.get("dim_dept")).collect(Collectors.toList()));
        assertEquals(List.of("7", "C1", 30), List.of(alice.get(1).get("wbpage_id"), alice.get(1).get("wbcard_id"), alice.get(1).get("ind_headcount")));
    }

    @Test
    void dataSetSavedThroughItsBillWarmsItsParamsByTheirFieldType() throws IOException {
        Store.find("hrobs_carddatasetinfo", 1L).set("designconfig",
                new String(getClass().getResourceAsStream("/carddataset/designconfig.json").readAllBytes(), StandardCharsets.UTF_8));
        // The wbcard row is taken out around the save and put back afterwards, so only the task
        // run sees it.
        DynamicObject card = Store.table("hrobs_wbcard").remove(0);
        Host.openBill("hrobs_carddatasetinfo", 1L, OperationStatus.ADDNEW, new CardDataSetConfigFormPlugin()).invokeOperation("save");
        Store.table("hrobs_wbcard").add(card);
        runTask();
        Map<?, ?> properties = (Map<?, ?>) es.getMapping(INDEX).get("properties");
        // The params in the new design config expand by field type: a date param becomes op, start
        // and end fields, and an org param gets an includeChildren field.
        assertTrue(properties.keySet().containsAll(List.of("param_date_op", "param_date_start", "param_date_end", "param_org_includeChildren")));
    }

    @Test
    void taskRemovesExpiredDocuments() {
        runTask();
        // Saved with an expiry one second in the past, so the next run must treat it as expired.
        es.bulkSave(INDEX, "doc_id", List.of(Map.of("doc_id", "old", "expire_at", System.currentTimeMillis() - 1000)));
        runTask();
        // The second run deletes the expired document and warms the four regular ones again. The
        // count stays 4 because documents are keyed by doc_id.
        assertEquals(4, docs(List.of()).size());
        assertEquals(List.of(), docs(List.of(new EsFilterField(null, "doc_id", "=", new Object[] {"old"}))));
    }

    @Test
    void taskWithTheCacheSwitchedOffClearsEveryCacheIndex() {
        es.createIndex("hrobs_ds_cache_1", Map.of());
        es.createIndex("hrobs_ds_cache_5", Map.of());
        // Setting the stored system parameter to "0" switches the cache off. The task then deletes
        // every cache index, here _1 and _5, instead of building any.
        Store.table("hrobs_sysparam").get(0).set("value", "0");
        runTask();
        assertFalse(es.isIndexExist("hrobs_ds_cache_1"));
        assertFalse(es.isIndexExist("hrobs_ds_cache_5"));
    }

    private static ReportView openReport(Map<String, Object> params) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId("hrobs_dscachereport");
        parameter.getCustomParams().putAll(params);
        // The report plugin runs on the hrobs_dscachereport form with the given custom params.
        // Host.open returns a ReportView for a ReportShowParameter.
        return (ReportView) Host.open(parameter, new CardDataSetCacheReportPlugin());
    }

    private static void runTask() {
        // Runs the task once with an empty parameter map, as the scheduler would.
        Host.runTask(new CacheDataSetCleanAndHotScheduleTask(), Map.of());
    }

    private List<Map<String, Object>> docs(List<EsFilterField> filters) {
        // Reads the cache index with the given filters, ordered by row_seq so the list-order
        // assertions stay stable.
        return es.query(INDEX, null, null, filters, "row_seq", false, 0, 100).getResultData();
    }
}
