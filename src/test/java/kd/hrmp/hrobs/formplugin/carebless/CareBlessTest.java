/*
 * Runs the care and blessing flow on the carebless.json data. It covers the person form with one
 * tab per care type, the person list of one care type, and the send dialog with its paged template
 * images. It checks the mail and blessing records that a send produces, plus the template form's
 * image list and its duplicate check. Sent mails are written as files into a temporary outbox
 * named by the standin.mailDir property. That property is cleared after each test so it does not
 * reach other test classes.
 */
package kd.hrmp.hrobs.formplugin.carebless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningResBo;

class CareBlessTest {

    @TempDir
    Path outbox;

    @BeforeEach
    void setUp() {
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/carebless.json"));
        // User 7 is logged in; its name appears in the title of each sent blessing.
        Host.login(7L, "王经理");
        System.setProperty("standin.mailDir", this.outbox.toString());
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("standin.mailDir");
    }

    /**
     * The person list of one care type, with the type id passed as a string in HROBS_CARE_TYPE.
     */
    private static ListView openList(String careType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hrobs_carepersonlist");
        parameter.setCustomParam("HROBS_CARE_TYPE", careType);
        return (ListView) Host.open(parameter, new CareBlessPersonListPlugin());
    }

    private static void sendBless(ListView list) {
        list.<Toolbar>getControl("bar_sendbless").clickItem("bar_sendbless");
    }

    /** The list's send dialog for the persons of these ids. */
    private static FormView openSendBless(ListView list, Object... personIds) {
        list.selectRows(personIds);
        sendBless(list);
        // The dialog is the last form the list has shown, opened here with its own plug-in.
        return Host.open(list.shownForms().get(list.shownForms().size() - 1), new SendBlessFormPlugin());
    }

    private static List<Object> entry(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void personFormShowsOneTabPerCareTypeAndTheListOfTheChosenOne() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrobs_careblessperson");
        parameter.setCustomParam("CARE_TYPE_ID", 1020L);
        FormView form = Host.open(parameter, new CareBlessPersonFormPlugin());
        assertEquals("祝福TA", parameter.getCaption());
        // There is one tab page per care type, keyed tabpageap_ plus the type id, and the one
        // passed as CARE_TYPE_ID is current.
        List<?> pages = (List<?>) form.state("tabap").get("items");
        assertEquals(List.of("tabpageap_1010", "tabpageap_1020"), pages.stream().map(page -> ((Map<?, ?>) page).get("key")).collect(Collectors.toList()));
        assertEquals("tabpageap_1020", form.state("tabap").get("currentTab"));
        // The list is embedded in the chosen tab page, gets the care type as a string and shows no
        // title of its own.
        ListShowParameter shown = (ListShowParameter) form.shownForms().get(0);
        assertEquals("hrobs_carepersonlist", shown.getBillFormId());
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("tabpageap_1020", shown.getOpenStyle().getTargetKey());
        assertEquals("1020", shown.getCustomParam("HROBS_CARE_TYPE"));
        assertFalse(shown.isShowTitle());
        FormView list = Host.open(shown, new CareBlessPersonListPlugin());
        // Closing the embedded list closes the person form too.
        list.close();
        assertTrue(form.isClosed());
    }

    @Test
    void listShowsWarnedPersonsByMonthAndDayAndOpensTheSendDialog() {
        ListView list = openList("1010");
        // Rows are ordered by the month and day of the event, so 5 March (person 12) comes before
        // 2 December (person 11).
        assertEquals(List.of(12L, 11L), list.rows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        assertEquals(List.of("3月5日生日", "12月2日生日"), list.rows().stream().map(row -> row.get("description")).collect(Collectors.toList()));
        list.selectRows(11L, 12L);
        sendBless(list);
        FormShowParameter dialog = list.shownForms().get(0);
        assertEquals("hrobs_sendbless", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        // The dialog receives a map serialized to Base64. It holds the care type, the selected ids
        // in selection order, and one warning result per person whose forecast send date is the
        // event's date.
        Map<?, ?> param = (Map<?, ?>) SerializationUtils.deSerializeFromBase64(dialog.getCustomParam("HROBS_CUSTOM_PARAM"));
        assertEquals("1010", param.get("careTypeId"));
        assertEquals(List.of(11L, 12L), param.get("personIds"));
        EarlyWarningResBo first = (EarlyWarningResBo) ((List<?>) param.get("personInfos")).get(0);
        assertEquals(11L, first.getPersonId());
        assertEquals(LocalDate.of(2024, 12, 2), first.getForecastSendDate());
        // Once warning result 2 is gone, closing the dialog with TRUE reloads the list and person
        // 12 drops out of it.
        Store.delete("hrcs_warnresult", 2L);
        list.closeChild("hrobs_sendbless", Boolean.TRUE);
        assertEquals(List.of(11L), list.rows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void listFilterLimitsTheSortedPersons() {
        ListView list = openList("1010");
        ((ListShowParameter) list.getFormShowParameter()).getListFilterParameter().setFilter(new QFilter("name", "=", "张三"));
        // The refresh applies the name filter set on the show parameter, narrowing the two persons
        // to 11.
        list.refresh();
        assertEquals(List.of(11L), list.rows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    @Test
    void sendBlessNeedsOneToAHundredPersons() {
        ListView list = openList("1010");
        // With no row selected, the first click gives the select tip. Ids 0 to 100 make 101 rows,
        // one over the limit. Neither click opens a form.
        sendBless(list);
        for (long id = 0; id <= 100; id++) {
            list.getSelectedRows().add(new ListSelectedRow(id, "", 0));
        }
        sendBless(list);
        assertEquals(List.of("tip: 请选择要执行的数据。", "tip: 每次最多选择100人进行祝福。"), list.messages());
        assertTrue(list.shownForms().isEmpty());
    }

    @Test
    void sendDialogShowsTheTemplatePagesItAndSendsTheBlessingsByMail() throws IOException {
        ListView list = openList("1010");
        FormView dialog = openSendBless(list, 11L, 12L);
        // Template 601 supplies the dialog. Its preview shows tpl/a.png in imageap0large, while
        // imageap0 and imageap1large are hidden.
        assertEquals(601L, dialog.getModel().getDataEntity().getLong("blesstpl.id"));
        assertTrue(((String) dialog.state("bgap").get("url")).endsWith("birth.png"));
        assertTrue(((String) dialog.state("imageap0large").get("url")).endsWith("tpl/a.png"));
        assertEquals(List.of(false, false), List.of(dialog.state("imageap0").get("visible"), dialog.state("imageap1large").get("visible")));
        assertEquals("生日快乐", dialog.getModel().getValue("blesstext"));
        // Recipients follow the selection order 11, 12, each with the day text of the event.
        assertEquals(List.of("zhangsan@example.com", "lisi@example.com"), entry(dialog, "entryentity", "receiveremail"));
        assertEquals(List.of("12月2日生日", "3月5日生日"), entry(dialog, "entryentity", "dayshow"));

        // Clicking the second thumbnail picks image 612 and radio 1. Moving right shifts the
        // window to begin and end index 3, a single image 614 (tpl/d.png) whose radio1 is hidden.
        dialog.click("imageap1");
        assertEquals(612L, dialog.getModel().getValue("blessimgpk"));
        assertEquals("1", dialog.getModel().getValue("radiogroup"));
        dialog.invokeOperation("right");
        assertEquals(List.of(3, 3, 614L), List.of(dialog.getModel().getValue("imgbeginidx"), dialog.getModel().getValue("imgendidx"),
                dialog.getModel().getValue("blessimgpk")));
        assertTrue(((String) dialog.state("imageap0large").get("url")).endsWith("tpl/d.png"));
        assertEquals(false, dialog.state("radio1").get("visible"));
        // Refresh replaces the text with another blessing text.
        dialog.invokeOperation("refresh");
        assertEquals("万事如意", dialog.getModel().getValue("blesstext"));

        // Sending writes one record per recipient with send status 1, sender person 9, the chosen
        // image and a title built from the user's name. It mails the first recipient the text as
        // an HTML paragraph with the image, closes the dialog and reports success on the list.
        dialog.invokeOperation("sendbless");
        List<DynamicObject> records = Store.table("hrobs_empcareblessrecord");
        assertEquals(List.of("zhangsan@example.com", "lisi@example.com"), records.stream().map(r -> r.get("receiveremail")).collect(Collectors.toList()));
        assertEquals(List.of("1", "1"), records.stream().map(r -> r.get("sendstatus")).collect(Collectors.toList()));
        assertEquals(List.of(9L, "王经理祝您生日快乐", "tpl/d.png"), List.of(records.get(0).get("sendperson"), records.get(0).get("title"), records.get(0).get("blessimg")));
        String mail = Files.readString(this.outbox.resolve("mail-1.eml"), StandardCharsets.UTF_8);
        assertTrue(mail.startsWith("To: zhangsan@example.com\nSubject: 王经理祝您生日快乐\n"), mail);
        assertTrue(mail.contains("<p>万事如意</p>") && mail.contains("tpl/d.png"), mail);
        assertTrue(dialog.isClosed());
        assertEquals(List.of("success: 发送成功。"), list.messages());
    }

    @Test
    void anniversaryBlessingCountsTheYearsSinceEntry() {
        // Care type 1020 counts the years since entry (5 here) into the description, the title and
        // the content subject. The image sent is x.png, the first image of template 603, and
        // flexpanelap4 is hidden.
        ListView list = openList("1020");
        assertEquals(List.of("入职5周年"), list.rows().stream().map(row -> row.get("description")).collect(Collectors.toList()));
        FormView dialog = openSendBless(list, 11L);
        assertTrue(((String) dialog.state("bgap").get("url")).endsWith("anniversary.png"));
        assertEquals(false, dialog.state("flexpanelap4").get("visible"));
        dialog.invokeOperation("sendbless");
        DynamicObject record = Store.table("hrobs_empcareblessrecord").get(0);
        assertEquals(List.of("王经理祝您入职5周年快乐", "祝你入职5周年快乐", "x.png"),
                List.of(record.get("title"), record.get("contentsubject"), record.get("blessimg")));
    }

    @Test
    void blankBlessingIsNotSent() {
        FormView dialog = openSendBless(openList("1010"), 11L);
        // A blank text together with an image pk of 0 stops the send, and the dialog stays open.
        dialog.getModel().setValue("blesstext", " ");
        dialog.getModel().setValue("blessimgpk", 0L);
        dialog.invokeOperation("sendbless");
        assertEquals(List.of("tip: 祝福内容不能为空。"), dialog.messages());
        assertFalse(dialog.isClosed());
    }

    @Test
    void onePersonWithoutEmailIsConfirmedAndNothingIsSent() throws IOException {
        // Removing contact 32 leaves person 12 without a mail address. Answering Yes to the
        // confirm closes the dialog without writing a record or a mail.
        Store.delete("hrpi_percontact", 32L);
        ListView list = openList("1010");
        FormView dialog = openSendBless(list, 12L);
        dialog.invokeOperation("sendbless");
        assertEquals(List.of("confirm: 当前员工无邮箱信息，请更新公司电子邮箱。"), dialog.messages());
        dialog.answerConfirm(MessageBoxResult.Yes);
        assertTrue(dialog.isClosed());
        assertTrue(Store.table("hrobs_empcareblessrecord").isEmpty());
        try (Stream<Path> mails = Files.list(this.outbox)) {
            assertEquals(0, mails.count());
        }
    }

    @Test
    void templateImageListFollowsTheImageEntry() {
        FormView template = Host.openBill("hrobs_empcareblesstemp", 603L, OperationStatus.EDIT, new BlessTplFormPlugin());
        ImageList images = template.getControl("imagelistap");
        assertEquals(List.of("x.png", "y.png", "z.png"), images.urls());
        // Upload adds w after x, y and z. Removing indices 0 and 2 leaves y, w, and swapping 0 and
        // 1 gives w, y. The entry's blessimg values follow each change.
        images.upload(new String[] {"w.png"}, new String[] {"w.png"});
        images.remove(0, 2);
        images.reorder(0, 1);
        assertEquals(List.of("w.png", "y.png"), images.urls());
        assertEquals(images.urls(), entry(template, "blesstplientry", "blessimg"));
    }

    @Test
    void secondTemplateForTheSameCareTypeAndUseOrgWarns() {
        // Template 603 already has care type 1020, so setting that type again gives no tip.
        // Setting 1010, which has its own template, does give the tip.
        FormView template = Host.openBill("hrobs_empcareblesstemp", 603L, OperationStatus.EDIT, new BlessTplFormPlugin());
        template.getModel().setValue("empcaretype", 1020L);
        assertTrue(template.messages().isEmpty());
        template.getModel().setValue("empcaretype", 1010L);
        assertEquals(List.of("tip: 该关怀类型下已存在祝福内容，不允许重复设置。"), template.messages());
    }
}
