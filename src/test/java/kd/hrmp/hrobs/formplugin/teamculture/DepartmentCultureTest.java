/*
 * Tests the department culture tree list, the edit form with its tag, photo and honor entries, and
 * the plain list, on the teamculture.json data with user 200 logged in before each test. The tree
 * list builds org nodes on demand and filters its rows by the clicked node, the include-children
 * check and the user's org permission. The edit form turns button clicks and field changes into
 * entry rows, and a save from a form opened under the list refreshes that list. The helpers open a
 * new bill, add a tag through its three-step flow and read one field down an entry.
 */
package kd.hrmp.hrobs.formplugin.teamculture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Image;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;
import kd.bos.upload.UploadOption;

/** Department culture on src/test/resources/teamculture.json: user 200 may see the records of East (2) and Sales East (4) in app hrobs. */
class DepartmentCultureTest {

    @BeforeEach
    void load() {
        // Resetting Host and reloading the file before each test keeps edits such as the
        // iscurrentversion change out of later tests.
        Host.reset();
        Store.loadFile(Path.of("src/test/resources/teamculture.json"));
        Host.login(200L, "user200");
    }

    private static List<Object> ids(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    private static List<String> texts(List<TreeNode> nodes) {
        return nodes.stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    private static FormView openNew(String parentPageId) {
        // A new bill in ADDNEW status; a parent page id ties it to the list that a save refreshes.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hrobs_departmentculture");
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setParentPageId(parentPageId);
        return Host.open(parameter, new DepartmentCultureEdit());
    }

    private static void addTag(FormView form, String tag) {
        // A tag takes three steps: the add button shows the input, the text is set, and confirm
        // appends the row and clears and hides the input.
        form.click("btnaddlbl");
        form.getModel().setValue("inputlblcontent", tag);
        form.click("btnlblconfirm");
    }

    private static List<Object> column(FormView form, String entry, String field) {
        // Values of one field down every row of an entry, in row order.
        return form.getModel().getEntryEntity(entry).stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void treeListLoadsOrgsLazilyAndFiltersByNodeAndPermission() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hrobs_departmentculture");
        parameter.setCheckRightAppId("hrobs");
        DepartmentCultureTreeList plugin = new DepartmentCultureTreeList();
        ListView list = (ListView) Host.open(parameter, plugin);
        TreeNode root = plugin.getTreeModel().getRoot();
        // The root is the fixed all node with Group alone below it, not yet a leaf, and before any
        // click the rows are records 1 and 2 only, record 3 lying outside user 200's permission.
        assertEquals("全部", root.getText());
        assertEquals(List.of("Group"), texts(root.getChildren()));
        assertFalse(root.getChildren().get(0).isLeaf());
        assertEquals(List.of(1L, 2L), ids(list.rows()));

        // Expanding 1 builds its children; West carries a disabled suffix in its text and is a
        // leaf.
        list.<TreeView>getControl("treeview").expandNode("1");
        TreeNode group = root.getTreeNode("1");
        assertEquals(List.of("East", "West(已禁用)"), texts(group.getChildren()));
        assertFalse(group.getChildren().get(0).isLeaf());
        assertTrue(group.getChildren().get(1).isLeaf());

        // Clicking 2 alone shows record 1, and with chkincludechild set the same click adds record
        // 2 from its sub org.
        list.clickTreeNode("2");
        assertEquals(List.of(1L), ids(list.rows()));
        list.getModel().setValue("chkincludechild", Boolean.TRUE);
        list.clickTreeNode("2");
        assertEquals(List.of(1L, 2L), ids(list.rows()));

        // refreshNode returns the children it built: 2 has Sales East, while 4 has none, so it
        // returns null and 4 becomes a leaf.
        assertEquals(List.of("Sales East"), texts(list.refreshNode("2")));
        assertNull(list.refreshNode("4"));
        assertTrue(root.getTreeNode("4").isLeaf());

        // East is no longer a current org: once the tree is refreshed its node is gone, and the
        // list is not read again without the permission limit (West, 3, stays out of sight).
        Store.find("haos_adminorghr", 2L).set("iscurrentversion", "0");
        list.refreshNode("1");
        assertThrows(NullPointerException.class, list::refresh);
        assertEquals(List.of(1L, 2L), ids(list.rows()));
    }

    @Test
    void editAddsTagsPhotosAndNumberedHonors() {
        FormView form = openNew(null);
        addTag(form, "Open");
        // After the confirm, the tag is one row and the input is hidden and empty again.
        assertEquals(List.of("Open"), column(form, "lblentryentity", "lblcontent"));
        assertEquals(Boolean.FALSE, form.state("inputlblcontent").get("visible"));
        assertNull(form.getModel().getValue("inputlblcontent"));

        form.click("imageap");
        // Clicking the image control sets an upload option, and both the upload and an addpicture
        // change add a photo row named from the file, stamp the current user as uploader and clear
        // addpicture.
        assertInstanceOf(UploadOption.class, form.state("imageap").get("upload"));
        form.<Image>getControl("imageap").upload(new String[] {"img/d.png"}, new String[] {"d.png"});
        form.getModel().setValue("addpicture", "img/2024/e.png");
        assertEquals(List.of("d.png", "e.png"), column(form, "photoentryentity", "photoname"));
        assertEquals(200L, form.getModel().getValue("uploaduser", 0));
        assertNull(form.getModel().getValue("addpicture"));

        form.invokeOperation("newhonor");
        form.invokeOperation("newhonor");
        // Each newhonor adds a row numbered RY plus a four-digit counter starting at 0001, and the
        // second row's number is locked.
        assertEquals(List.of("RY0001", "RY0002"), column(form, "honorentryentity", "honornumber"));
        assertEquals(Boolean.FALSE, ((Map<?, ?>) form.state("honornumber").get("rowEnable")).get(1));

        FormView stored = Host.openBill("hrobs_departmentculture", 1L, OperationStatus.EDIT, new DepartmentCultureEdit());
        ImageList images = stored.getControl("imagelistap");
        // Stored bill 1 opens with its photos in the image list, each URL carrying the entity
        // number.
        assertEquals("img/a.png?entityNum=hrobs_departmentculture", images.urls().get(0));
        images.reorder(2, 0);
        // reorder(2, 0) moves the third photo to the front, giving c, a, b; remove(0, 2) then
        // drops c and b.
        assertEquals(List.of("img/c.png", "img/a.png", "img/b.png"), column(stored, "photoentryentity", "photo"));
        images.remove(0, 2);
        assertEquals(List.of("img/a.png"), column(stored, "photoentryentity", "photo"));
        images.upload(new String[] {"img/f.png", "img/g.png"}, new String[] {"f.png", "g.png"});
        // Uploads append rows after the remaining photo and take their names from the file names.
        assertEquals(List.of("img/a.png", "img/f.png", "img/g.png"), column(stored, "photoentryentity", "photo"));
        assertEquals(List.of("a.png", "f.png", "g.png"), column(stored, "photoentryentity", "photoname"));
    }

    @Test
    void twentyFirstBlankAndDuplicateTagsAreRefused() {
        FormView form = openNew(null);
        addTag(form, "Open");
        addTag(form, "Open");
        addTag(form, " ");
        for (int i = 1; i < 20; i++) {
            addTag(form, "tag" + i);
        }
        form.click("btnaddlbl");
        // The second Open and the blank tag each get their own error; Open plus tag1 to tag19
        // makes 20 rows, so the next add click is refused before any input.
        assertEquals(List.of("error: 不能与已有标签重复。", "error: 标签不能为空。", "error: “团队标签”不超过20个。"), form.messages());
        assertEquals(20, form.getModel().getEntryRowCount("lblentryentity"));
    }

    @Test
    void listShowsTheRecordsAndASaveWithoutItsBlankHonorsRefreshesIt() {
        ListView list = Host.openList("hrobs_departmentculture", new DepartmentCultureList());
        // The plain list shows all three records, including record 3 that the tree list keeps out.
        assertEquals(List.of(1L, 2L, 3L), ids(list.rows()));

        FormView form = openNew(list.getPageId());
        // Of the three new honor rows, only the named one is saved, and the save under the list
        // adds a fourth row to it.
        form.getModel().batchCreateNewEntryRow("honorentryentity", 3);
        form.getModel().setValue("honorname", "Best team", 1);
        form.invokeOperation("save");
        assertEquals(4, list.rows().size());
        DynamicObject saved = list.rows().get(3);
        assertEquals(List.of("Best team"), saved.getDynamicObjectCollection("honorentryentity").stream()
                .map(row -> row.get("honorname")).collect(Collectors.toList()));
    }
}
