/*
 * Drives a tree-list page of workbench page solutions: the tree is rebuilt from application nodes
 * that WbBelongPortalRepository returns for the domain the caller passes in, and the focused node
 * scopes both the list filter and the form that gets opened. The custom params paramDomain and
 * paramform are copied into the page cache at the start of initializeTree, and later reads in
 * getChildNodes and getShowParameter depend on that. The new-portal and new-smart operations, and
 * clicks on a row's number, all open hrobs_wbpagesolution in a new main tab. That tab receives the
 * focused node's application and bound page ids.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.solution;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbPermissionHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbBelongPortalRepository;

import org.apache.commons.collections.MapUtils;

public final class WbPageSolutionTreeListPlugin extends StandardTreeListPlugin {

    private final static String NEW_PORTAL = "newportal";

    private final static String NEW_SMART = "newsmart";

    /**
     * Sent as the wbtype custom param by the newportal operation, while newsmart sends WB_SMART
     * instead.
     */
    private final static String WB_PORTAL = "0";

    private final static String WB_SMART = "1";

    @Override
    public void initTreeToolbar(EventObject evt) {
        super.initTreeToolbar(evt);
        // The standard tree's add, edit and delete buttons stay hidden, and refreshNode hides them
        // again after each node reload.
        this.getView().setVisible(Boolean.FALSE, "btnnew", "btnedit", "btndel");
    }

    @Override
    public void initializeTree(EventObject evt) {
        super.initializeTree(evt);
        // Must run before the cache read below, because it stores missing custom params as empty
        // strings in the page cache.
        cacheWbParamPage();
        TreeNode root = this.getTreeModel().getRoot();

        String domainId = this.getView().getPageCache().get("paramDomain");
        //获取所有云的应用
        TreeNode newRoot = new WbBelongPortalRepository().initAppTree(root, domainId);
        List<TreeNode> children = newRoot.getChildren();
        getTreeModel().setRoot(newRoot);
        // With no child under the new root, focus falls back to the root itself, and
        // nodeClickFilter then returns no filter; otherwise the first child is focused.
        if (children.isEmpty()) {
            getTreeModel().setCurrentNodeId(newRoot.getId());
        } else {
            String id = children.get(0).getId();
            getTreeModel().setCurrentNodeId(id);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case NEW_PORTAL:
                // The empty pkId is harmless here because getShowParameter sets the pk only when
                // the status is not ADDNEW.
                this.getView().showForm(getShowParameter("", OperationStatus.ADDNEW, WB_PORTAL));
                break;
            case NEW_SMART:
                this.getView().showForm(getShowParameter("", OperationStatus.ADDNEW, WB_SMART));
                break;
            default:
                break;
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (StringUtils.equals("number", args.getFieldName())) {
            // Cancelling stops the default bill opening so the form below opens instead; clicks on
            // other columns keep the default behaviour.
            args.setCancel(true);
            BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            ListSelectedRow currentRow = event.getCurrentRow();
            Object pkId = currentRow.getPrimaryKeyValue();

            boolean permission = WbPermissionHelper.checkPermission(getView(), "hrobs_wbpagesolution",
                    "4715a0df000000ac");
            // The permission check picks EDIT or VIEW, and wbtype is empty because an existing
            // record is being opened.
            this.getView().showForm(getShowParameter(pkId, permission ? OperationStatus.EDIT : OperationStatus.VIEW, ""));
        } else {
            super.billListHyperLinkClick(args);
        }
    }

    private FormShowParameter getShowParameter(Object pkId, OperationStatus status, String wbtype) {
        // The focused node decides bindpage. For a parent node it holds the page ids of all its
        // children, and bizapp is the node's own id. For a leaf it holds just its page id, and
        // bizapp comes from parentid. A page node's id is "<app>treeNode<page>", so a parent with
        // children p1 and p2 gives ["p1","p2"], while focusing p1 gives ["p1"].
        Map<String, Object> focusNode = getTreeListView().getTreeView().getTreeState().getFocusNode();
        Boolean isParent = MapUtils.getBoolean(focusNode, "isParent");
        String id = MapUtils.getString(focusNode, "id");
        List<String> bindPageIdList = new ArrayList<>(10);

        if (isParent) {
            TreeNode treeNode = this.getTreeModel().getRoot().getTreeNode(id);
            bindPageIdList = treeNode.getChildren().stream()
                    .map(child -> StringUtils.substringAfter(child.getId(), "treeNode"))
                    .collect(Collectors.toList());
        } else {
            bindPageIdList.add(StringUtils.substringAfter(id, "treeNode"));
        }
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("hrobs_wbpagesolution");

        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(status);

        // A new record gets no pk, so the pkId argument is ignored for ADDNEW.
        if (!OperationStatus.ADDNEW.equals(status)) {
            showParameter.setPkId(pkId);
        }
        showParameter.setCustomParam("wbtype", wbtype);
        showParameter.setCustomParam("paramform", getView().getPageCache().get("paramform"));
        showParameter.setCustomParam("paramDomain", getView().getPageCache().get("paramDomain"));
        showParameter.setCustomParam("bizapp", isParent ? focusNode.get("id") : focusNode.get("parentid"));
        // fastjson serializes the id list into a JSON array string.
        showParameter.setCustomParam("bindpage", JSON.toJSONString(bindPageIdList));
        return showParameter;
    }

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        List<TreeNode> childNodes = getChildNodes(evt.getNodeId());
        evt.setChildNodes(childNodes);
        // Hides the buttons after every node refresh, as initTreeToolbar does.
        this.getView().setVisible(Boolean.FALSE, "btnnew", "btnedit", "btndel");
    }

    private List<TreeNode> getChildNodes(Object parentId) {
        List<TreeNode> childNodes = null;
        // For the root id, the application tree is built again from the repository and its
        // children are returned. Other ids are looked up in the current model, and the result
        // stays null when no node is found.
        if (getTreeModel().getRoot().getId().equals(parentId)) {
            TreeNode root = this.getTreeModel().getRoot();

            String domainId = this.getView().getPageCache().get("paramDomain");
            //获取所有云的应用
            TreeNode newRoot = new WbBelongPortalRepository().initAppTree(root, domainId);
            childNodes = newRoot.getChildren();
        } else {
            TreeNode node = this.getTreeModel().getRoot().getTreeNode((String) parentId, 20);
            if (node != null) {
                childNodes = node.getChildren();
            }
        }

        return childNodes;
    }

    public QFilter nodeClickFilter() {
        String currentNodeId = (String) this.getTreeModel().getCurrentNodeId();
        TreeNode root = this.getTreeModel().getRoot();

        QFilter qFilter = null;
        // No filter is returned when nothing is focused or the root is focused, so the list is not
        // narrowed.
        if (StringUtils.isNotEmpty(currentNodeId) && null != root && !currentNodeId.equals(root.getId())) {
            // Ids containing "treeNode" carry two parts: "A1treeNodeP7" splits into bizapp.id = A1
            // and bindpage.id = P7. A plain id filters by bizapp.id alone.
            if (currentNodeId.contains("treeNode")) {
                String[] nodeIdSplit = currentNodeId.split("treeNode");
                qFilter = new QFilter("bizapp.id", "=", nodeIdSplit[0]);
                qFilter.and("bindpage.id", "=", nodeIdSplit[1]);
            } else {
                qFilter = new QFilter("bizapp.id", "=", currentNodeId);
            }
        }

        return qFilter;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        TreeNode root = this.getTreeModel().getRoot();
        TreeView treeView = getControl("treeview");
        // Refocuses the tree on the current node chosen in initializeTree, so the highlight
        // matches the list after binding.
        treeView.focusNode(root.getTreeNode((String) this.getTreeModel().getCurrentNodeId()));
        this.getView().updateView("treeview");
    }

    private void cacheWbParamPage() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String domainId = (String) formShowParameter.getCustomParam("paramDomain");
        String paramForm = (String) formShowParameter.getCustomParam("paramform");
        // Null params become empty strings, so later readers of the cache always get a non-null
        // value.
        this.getView().getPageCache().put("paramform", paramForm == null ? "" : paramForm);
        this.getView().getPageCache().put("paramDomain", domainId == null ? "" : domainId);
    }
}
