/*
 * Tests the workbench page-set list, form and import plugins against page-set data loaded from a
 * JSON file, with user 15 logged in. openList opens the list under the hrobs_home page with the
 * list, export and import flow attached; openForm opens one page set in the bill form;
 * openImporter and zip feed archives to the import dialog. The tests cover the edit lock between
 * two users, preview rights, the preset switch and cache report, creating, copying and modifying
 * page sets, and an export/import round trip along with refused or failing imports. Host.login
 * switches the acting user mid-test, and the lock checks depend on which user each step runs as.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;

class WbPageSetPluginsTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/workbench/pageset.json"));
        Host.login(15L, "Alice");
    }

    /** The page-set list as the portal's main page opens it. */
    private static ListView openList() {
        // The list gets its parent page from a newly opened hrobs_home form and checks rights
        // against app hrobs; both list plugins are attached to the same view.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hrobs_wbpageset");
        parameter.setParentPageId(Host.openForm("hrobs_home", OperationStatus.VIEW).getPageId());
        parameter.setCheckRightAppId("hrobs");
        return (ListView) Host.open(parameter, new WbPageSetListPlugin(), new WbPageSetExportListPlugin());
    }

    private static void clickItem(FormView view, String itemKey) {
        view.<Toolbar>getControl("toolbarap").clickItem(itemKey);
    }

    /**
     * A null pk opens the form as new and any other pk opens it in EDIT; modifyType is passed
     * through as-is, for example "pageModify" when the designer opens it.
     */
    private static FormView openForm(FormView parent, Object pk, String modifyType) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hrobs_wbpageset");
        parameter.setPkId(pk);
        parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.setParentPageId(parent.getPageId());
        parameter.setCustomParam("modifyType", modifyType);
        return Host.open(parameter, new WbPageSetFormPlugin());
    }

    @Test
    void editingLocksThePageSetShowsTheHolderToOthersAndClosingTheDesignerReleasesIt() {
        ListView alice = openList();
        clickItem(alice, "pageset");
        // With nothing selected the button only gives a tip and shows no form.
        assertEquals(List.of("tip: 请选择要执行的数据。"), alice.messages());
        alice.selectRows(100L);
        clickItem(alice, "pageset");
        FormShowParameter designer = alice.shownForms().get(0);
        // The designer opens as hrobs_workbench in the sub main tab, captioned with the page set's
        // name.
        assertEquals(List.of("hrobs_workbench", "Home", "_submaintab_"), List.of(designer.getFormId(), designer.getCaption(), designer.getOpenStyle().getTargetKey()));
        // pageSetId is sent as the string form of the primary key, here "100".
        assertEquals(List.of(false, "edit", "100"), List.of(designer.<Object>getCustomParam("preview"), designer.getCustomParam("pageStatus"), designer.getCustomParam("pageSetId")));
        // Opening and closing the mobile preview does not release the lock: Bob is still refused
        // below.
        clickItem(alice, "mobpreview");
        alice.closeChild("hrobs_mobilepreview", "100");

        Host.login(16L, "Bob");
        ListView bob = openList();
        bob.clickHyperLink("number", 100L);
        // The refusal names the page set number and the user holding the lock, and no form is
        // shown.
        assertEquals(List.of("error: PS1：Alice正在PC端编辑该记录，请稍后再试或联系系统管理员。"), bob.messages());
        assertTrue(bob.shownForms().isEmpty());

        Host.login(15L, "Alice");
        // Only closing the designer releases the lock, and it has to happen as Alice; after that
        // Bob's hyperlink opens the designer.
        alice.closeChild("hrobs_workbench", "100");
        Host.login(16L, "Bob");
        bob.clickHyperLink("number", 100L);
        assertEquals("hrobs_workbench", bob.shownForms().get(0).getFormId());
    }

    @Test
    void previewOpensTheDesignerOnlyForAUserWithThePermission() {
        ListView alice = openList();
        alice.selectRows(100L);
        clickItem(alice, "mobpreview");
        FormShowParameter preview = alice.shownForms().get(0);
        // Alice's mobile preview opens with preview true and pageStatus "preview".
        assertEquals(List.of("hrobs_mobilepreview", true, "preview"), List.of(preview.getFormId(), preview.<Object>getCustomParam("preview"), preview.getCustomParam("pageStatus")));

        Host.login(16L, "Bob");
        ListView bob = openList();
        bob.selectRows(100L);
        // Bob has no preview permission, so nothing is shown and no message is given.
        clickItem(bob, "preview");
        assertEquals(List.of(), bob.shownForms());
        assertEquals(List.of(), bob.messages());
    }

    @Test
    void presetSwitchInvertsTheSelectedRowsAndCacheViewOpensAReportPerConfiguredDataSet() {
        ListView list = openList();
        list.selectRows(100L, 101L);
        // The switch flips each selected row's flag on its own, so 100 and 101 end with opposite
        // values.
        clickItem(list, "switch_issyspreset");
        assertEquals(List.of(true, false), List.of(Store.find("hrobs_wbpageset", 100L).getBoolean("issyspreset"), Store.find("hrobs_wbpageset", 101L).getBoolean("issyspreset")));
        clickItem(list, "cacheview");
        // The switch's success message comes first, then cacheview refuses a two-row selection.
        assertEquals(List.of("success: done", "error: 每次只能查看一个工作台页面的缓存"), list.messages());

        list.selectRows(100L);
        clickItem(list, "cacheview");
        // One report opens per data set configured on the page; this page has one, captioned with
        // the page set and data set names and reading the index hrobs_ds_cache_1.
        assertEquals(1, list.shownForms().size());
        FormShowParameter report = list.shownForms().get(0);
        assertEquals(List.of("hrobs_dscachereport", "数据集缓存-Home-Staff", "hrobs_ds_cache_1", "100"),
                List.of(report.getFormId(), report.getCaption(), report.getCustomParam("indexName"), report.getCustomParam("querywbpageset")));
        // The test also requires that index to exist in the "hr" ES storage.
        assertTrue(EsStorageFactory.getStorage("hr").isIndexExist("hrobs_ds_cache_1"));
    }

    @Test
    void aNewPageSetBindsAPortalPageWithItsAppAndOnSaveOpensLockedInTheDesigner() {
        ListView list = openList();
        FormView form = openForm(list, null, null);
        // btnmodify is hidden on a new page set.
        assertEquals(false, form.state("btnmodify").get("visible"));
        BasedataEdit bindPage = form.getControl("bindpage");
        // Page F2 is outside the pages the field offers, so picking it throws; F1 is offered and
        // fills the app from its page.
        assertThrows(IllegalStateException.class, () -> bindPage.pick("F2"));
        bindPage.pick("F1");
        assertEquals("hrobs", form.getModel().getDataEntity().getString("bizapp.number"));
        form.getModel().setValue("number", "PS3");
        form.getModel().setValue("name", "New");
        form.invokeOperation("save");
        // Saving a new page set opens the designer, captioned with the new name and given the new
        // record id.
        FormShowParameter designer = list.shownForms().get(0);
        assertEquals(List.of("New", String.valueOf(form.getModel().getValue("id"))), List.of(designer.getCaption(), designer.getCustomParam("pageSetId")));

        FormView copy = openForm(list, 100L, null);
        copy.copy();
        // Copying clears the bound page, and saving the copy passes the designer a copySourceForm
        // value.
        assertNull(copy.getModel().getValue("wbpage"));
        copy.getModel().setValue("number", "PS4");
        copy.invokeOperation("save");
        assertTrue(list.shownForms().get(1).<String>getCustomParam("copySourceForm").startsWith("70pageset"));
    }

    @Test
    void modifyingAPageSetFromTheDesignerSavesRetitlesItAndCloses() {
        FormView designer = Host.openForm("hrobs_workbench", OperationStatus.EDIT);
        // In pageModify mode the page cannot be rebound, Save is hidden and Modify is shown.
        FormView form = openForm(designer, 100L, "pageModify");
        assertEquals(List.of(false, false, true), List.of(form.state("bindpage").get("enable"), form.state("btnsave").get("visible"), form.state("btnmodify").get("visible")));
        form.getModel().setValue("name", "Home 2");
        // The modify operation stores the name, retitles the designer's label and caption, and
        // closes the form.
        form.invokeOperation("donothing_modify");
        assertEquals("Home 2", Store.find("hrobs_wbpageset", 100L).getString("name"));
        assertEquals(List.of("Home 2", "Home 2"), List.of(designer.state("hrobs_workbench").get("text"), designer.getFormShowParameter().getCaption()));
        assertTrue(form.isClosed());
    }

    @Test
    void anExportedPageSetIsRestoredByImportingItsFile() throws IOException {
        ListView list = openList();
        list.selectRows(100L);
        clickItem(list, "exportconfigsql");
        String url = list.openedUrls().get(0);
        // The export URL ends with the page set's name, a fixed suffix, today's date as yyyy-MM-dd
        // and ".zip", so this assertion depends on the test running and exporting on the same day.
        assertTrue(url.endsWith("Home配置导出" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + ".zip"));
        // Deleting the page set and its page, renaming card 9 and adding card 11 sets up the state
        // that the import must overwrite.
        Store.delete("hrobs_wbpageset", 100L);
        Store.delete("hrobs_wbpage", 70L);
        Store.find("hrobs_wbcard", 9L).set("name", "Changed");
        Store.load("{\"hrobs_wbcard\": [{\"id\": 11, \"sourcewbschlayout\": 100}]}");

        FormView importer = openImporter(list, url);
        importer.click("btnok");
        assertEquals(List.of("message: 导入成功。"), importer.messages());
        assertTrue(importer.isClosed());
        DynamicObject pageSet = Store.find("hrobs_wbpageset", 100L);
        // The import restores the exported number, app and page, and restores the preset flag as
        // false.
        assertEquals(List.of("PS1", "hrobs", "P70", false), List.of(pageSet.getString("number"), pageSet.getString("bizapp.number"), pageSet.getString("wbpage.number"), pageSet.getBoolean("issyspreset")));
        List<DynamicObject> cards = Store.query("hrobs_wbcard", new QFilter[] {new QFilter("sourcewbschlayout", "=", 100L)}, "id");
        // Afterwards layout 100 has exactly the two exported cards with their exported names and
        // data sets, so neither the rename nor card 11 survives.
        assertEquals(List.of("Staff card", "Unset card"), cards.stream().map(card -> card.getString("name")).collect(Collectors.toList()));
        assertEquals(List.of(1L, 3L), cards.stream().map(card -> card.getLong("wbdscardinfo.dsconfig.id")).collect(Collectors.toList()));
        assertTrue(list.rows().stream().anyMatch(row -> "PS1".equals(row.getString("number"))));
        list.selectRows(100L);
        clickItem(list, "cacheview");
        // The cache report after the import still reads the same index as before the export.
        assertEquals("hrobs_ds_cache_1", list.shownForms().get(list.shownForms().size() - 1).getCustomParam("indexName"));

        FormView withAFailingFile = openImporter(list, url);
        // Re-inserting an existing FID makes the script fail, and the import reports a failure.
        withAFailingFile.<AttachmentPanel>getControl("attachmentpanelap").upload("failing.zip", zip("pages.sql", "INSERT INTO T_HROBS_WBPAGESET (FID) VALUES (100);"));
        withAFailingFile.click("btnok");
        assertEquals(List.of("message: 导入失败。"), withAFailingFile.messages());
    }

    @Test
    void anAppPackageIsRefusedAndAFileWithAnEntryOutsideTheFolderOrAFailingScriptFailsAndChangesNothing() throws IOException {
        ListView list = openList();
        // An archive with kdpkgs.xml is treated as an app package: it is refused and the dialog
        // closes.
        FormView appPackage = openImporter(list, zip("kdpkgs.xml", "<kdpkgs/>"));
        appPackage.click("btnok");
        assertEquals(List.of("message: 请勿安装应用。"), appPackage.messages());
        assertTrue(appPackage.isClosed());
        // An entry named with ../ is rejected with an illegal-path message.
        FormView unsafe = openImporter(list, zip("../pages.sql", "DELETE FROM T_HROBS_WBPAGESET WHERE FID = 100;"));
        unsafe.click("btnok");
        // The delete here is followed by an insert of an existing FID, so the script fails
        // partway.
        FormView failing = openImporter(list, zip("pages.sql", "DELETE FROM T_HROBS_WBPAGESET WHERE FID = 100; INSERT INTO T_HROBS_WBPAGESET (FID) VALUES (101);"));
        failing.click("btnok");
        // This script touches only the card table.
        FormView notExported = openImporter(list, zip("pages.sql", "DELETE FROM T_HROBS_WBCARD WHERE FID = 9;"));
        notExported.click("btnok");
        assertEquals(List.of("message: 非法文件路径: ../pages.sql", "message: 导入失败。", "message: 导入失败。"),
                List.of(unsafe.messages().get(0), failing.messages().get(0), notExported.messages().get(0)));
        // After all three attempts, page set 100 and both of its cards are unchanged.
        assertEquals("PS1", Store.find("hrobs_wbpageset", 100L).getString("number"));
        assertEquals(2, Store.query("hrobs_wbcard", new QFilter[] {new QFilter("sourcewbschlayout", "=", 100L)}, null).size());
    }

    /**
     * Each call clicks import again and opens the most recently shown form, so repeated imports in
     * one test get fresh dialogs.
     */
    private static FormView openImporter(ListView list, String url) {
        clickItem(list, "importconfigsql");
        FormView importer = Host.open(list.shownForms().get(list.shownForms().size() - 1), new WbPageSetImportListPlugin());
        importer.<AttachmentPanel>getControl("attachmentpanelap").upload("pages.zip", url);
        return importer;
    }

    /**
     * Builds a one-entry zip in memory, saves it to the temp file cache and returns its URL.
     */
    private static String zip(String entryName, String script) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream so the archive is finished before its bytes are
        // read below.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(script.getBytes(StandardCharsets.UTF_8));
        }
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("pages.zip", new ByteArrayInputStream(bytes.toByteArray()), 60);
    }
}
