/*
 * Drives a tree list in which the left tree shows administrative organizations and the right list
 * shows department culture records filtered by the selected node. initializeTree builds a
 * synthetic root with id "0" and loads the top-level organizations through getChildNodes. Deeper
 * levels load lazily through queryTreeNodeChildren and refreshNode, which call getChildNodes
 * again. getChildNodes runs a second batch query so that each node is marked in advance as a leaf
 * or as expandable. setFilter reads the current node and the include-child checkbox to limit
 * records by department, then adds the user's organization permission limit. The only shared state
 * is the tree model held by the base plugin, which getChildNodes changes by attaching children to
 * the parent node it is given.
 */
package kd.hrmp.hrobs.formplugin.teamculture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.org.util.OrgTreeUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

public final class DepartmentCultureTreeList extends StandardTreeListPlugin implements TreeNodeQueryListener {
    /**
     * Id of the synthetic root; getChildNodes turns it into a query for organizations with
     * parentorg.id 0, and setFilter reads it as organization 0, so no department limit is added
     * while the root is selected.
     */
    private static final String ROOTNODE_ID = "0";
    /**
     * Model field key of the checkbox that decides whether records of child organizations are
     * included.
     */
    private static final String CHKINCLUDECHILD = "chkincludechild";
    private static final Log LOG = LogFactory.getLog(DepartmentCultureTreeList.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getView().getControl("treeview");
        // Registering as a query listener makes the tree call queryTreeNodeChildren when a node is
        // expanded.
        treeView.addTreeNodeQueryListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Falls back to selecting the root when binding left no current node, then refreshes so
        // the list is filtered for that node.
        if (Objects.isNull(getTreeModel().getCurrentNodeId())) {
            TreeNode root = getTreeModel().getRoot();
            if (Objects.isNull(root)) {
                return;
            }
            String id = root.getId();
            getTreeModel().setCurrentNodeId(id);
            getTreeListView().refresh();
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        try {
            Object nodeId = getTreeModel().getCurrentNodeId();
            long orgId = ObjectUtils.getLongValOfObject(nodeId);
            // Example: the root id "0" gives 0, so only the permission filter below applies and
            // records from every department the user may see are listed.
            if (orgId != 0) {
                // 包含子行政组织
                if (isIncludeChild()) {
                    // The node is looked up in the tree already loaded; its long number is the
                    // structlongnumber that getChildNodes copied from the organization query.
                    TreeNode currentNode = OrgTreeUtils.getNode(getTreeModel().getRoot(), nodeId);
                    String currentStructLongNumber = currentNode.getLongNumber();
                    // 组织有效
                    event.getQFilters().add(new QFilter("department.iscurrentversion", "=", "1"));
                    if (HRStringUtils.isNotEmpty(currentStructLongNumber)) {
                        // A prefix match on the structure long number selects the chosen
                        // department and every department below it, all limited to current
                        // versions.
                        event.getQFilters().add(new QFilter("department.structlongnumber", "like", currentStructLongNumber + "%"));
                    } else {
                        // Without a long number the subtree cannot be matched, so only the chosen
                        // department itself is kept.
                        event.getQFilters().add(new QFilter("department.id", "=", orgId));
                    }
                } else {
                    // 不包含子行政组织
                    event.getQFilters().add(new QFilter("department.id", "=", orgId));
                }
            }

            // 添加权限过滤
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            LOG.info("【getWithPermission】，userId:{}", RequestContext.get().getCurrUserId());
            // Asks the hrcs service which administrative organizations the current user may see,
            // for this app, entity and the department field.
            AuthorizedOrgResult res = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs", new Object[]{RequestContext.get().getCurrUserId(), checkRightAppId, "hrobs_departmentculture", "47150e89000000ac", "department", new HashMap<>()});
            if (res != null) {
                boolean hasAllOrgPerm = res.isHasAllOrgPerm();
                // A user with all-organization permission gets no extra limit; a null result also
                // adds none.
                if (!hasAllOrgPerm) {
                    List<Long> hasPermOrgs = res.getHasPermOrgs();
                    event.getQFilters().add(new QFilter("department.id", "in", hasPermOrgs));
                }
            }
        } catch (Throwable throwable) {
            // Any failure is logged and rethrown, so the list does not load without the
            // permission limit.
            LOG.error(throwable);
            throw throwable;
        }
    }

    private boolean isIncludeChild() {
        return ObjectUtils.getBooleanValOfObject(this.getModel().getValue(CHKINCLUDECHILD));
    }

    @Override
    public void initializeTree(EventObject event) {
        super.initializeTree(event);
        // Root with an empty parent id, id "0" and a localized label for the whole tree.
        TreeNode root = new TreeNode("", ROOTNODE_ID, ResManager.loadKDString("全部", "DepartmentCultureTreeList_0", "hrmp-hrobs-formplugin", new Object[0]));
        root.setIsOpened(true);
        // 自定义根节点的子节点加载
        getChildNodes(root);
        getTreeModel().setRoot(root);
        getTreeModel().setCurrentNodeId(ROOTNODE_ID);
    }

    @Override
    public void refreshNode(RefreshNodeEvent event) {
        super.refreshNode(event);
        try {
            // The event id is turned into a string because tree node ids are strings such as
            // "1001".
            String nodeId = ObjectUtils.getStringValOfObject(event.getNodeId());
            LOG.info("nodeId:{}", nodeId);
            TreeNode node = getTreeModel().getRoot().getTreeNode(nodeId);
            // Reloads the children from the service, replacing the node's current children.
            List<TreeNode> childNodes = this.getChildNodes(node);
            if (childNodes == null || childNodes.isEmpty()) {
                // 是最后一级
                node.setLeaf(true);
                node.setChildren(null);
            } else {
                TreeView treeView = getView().getControl("treeview");
                treeView.addNodes(childNodes);
                LOG.info("node.getText():{}, childNodes.size():{}", node.getText(), childNodes.size());
            }
            // Passes the children back to the event; this is null when the node has no children.
            event.setChildNodes(childNodes);
        } catch (Throwable throwable) {
            LOG.error(throwable);
        }
    }

    /**
     * Loads the current-version organizations directly under the given node, builds tree nodes for
     * them and makes them the node's children, then returns them. It returns null and leaves the
     * parent untouched when none are found. A second query over all the new children finds their
     * own children, so each is flagged as expandable or as a leaf without loading deeper levels.
     */
    private List<TreeNode> getChildNodes(TreeNode parentNode) {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        String parentId = parentNode.getId();
        if (!HRStringUtils.equals(ROOTNODE_ID, parentId)) {
            // Skips the parent itself, so an organization recorded as its own parent does not
            // appear under itself.
            qFilter.and(new QFilter("id", "!=", ObjectUtils.getLongValOfObject(parentId)));
            qFilter.and(new QFilter("parentorg.id", "=", Long.parseLong(parentId)));
        } else {
            // For the synthetic root, top-level organizations are those whose parent id is 0.
            qFilter.and(new QFilter("parentorg.id", "=", 0));
        }
        DynamicObject[] adminorgDys = DispatchServiceHelper.invokeBizService("hrmp", "haos", "IHAOSBatchAdminOrgInfoQueryService",
                "queryOrgDetailDys", new Object[]{"id,name,structlongnumber,parentorg,enable", qFilter, "id"});
        if (ObjectUtils.isEmpty(adminorgDys)) {
            return null;
        }
        parentNode.setChildren(new ArrayList<>(4));
        Map<Long, TreeNode> adminorgNodeMap = new LinkedHashMap<>(adminorgDys.length);
        for (DynamicObject adminorgDy : adminorgDys) {
            TreeNode adminorgNode = new TreeNode();
            long id = adminorgDy.getLong("id");
            adminorgNode.setId(String.valueOf(id));
            // 如果组织已被禁用则显示：组织名称(已禁用)
            if ("0".equals(adminorgDy.getString("enable"))) {
                adminorgNode.setText(String.format(Locale.ROOT, ResManager.loadKDString("%s(已禁用)", "DepartmentCultureTreeList_1", "hrmp-hrobs-formplugin", new Object[0]), adminorgDy.getString("name")));
            } else {
                adminorgNode.setText(adminorgDy.getString("name"));
            }
            adminorgNode.setLongNumber(adminorgDy.getString("structlongnumber"));
            // Nodes keep the parent id as a string, matching the id of the node they are attached
            // to.
            adminorgNode.setParentid(parentId);
            // Keyed by organization id, so a duplicate id in the result keeps only the last node.
            adminorgNodeMap.put(id, adminorgNode);
        }
        parentNode.setChildren(new ArrayList<>(adminorgNodeMap.values()));
        // Default empty map, so every child is marked as a leaf if no grandchild lookup is made.
        Map<String, List<DynamicObject>> childAdminOrgDyMap = Collections.emptyMap();

        if (!adminorgNodeMap.isEmpty()) {
            qFilter = new QFilter("iscurrentversion", "=", "1");
            qFilter.and(new QFilter("parentorg.id", "in", adminorgNodeMap.keySet()));
            DynamicObject[] childAdminorgDys = DispatchServiceHelper.invokeBizService("hrmp", "haos", "IHAOSBatchAdminOrgInfoQueryService",
                    "queryOrgDetailDys", new Object[]{"id,name,structlongnumber,parentorg,enable", qFilter, "id"});
            // Grouped by parent id as a string so the keys match TreeNode ids made with
            // String.valueOf; for example, children of organization 1001 are found under "1001".
            childAdminOrgDyMap = Arrays.stream(childAdminorgDys).collect(Collectors.groupingBy(d -> d.getString("parentorg.id")));
        }

        for (TreeNode treeNode : adminorgNodeMap.values()) {
            if (CollectionUtils.isNotEmpty(childAdminOrgDyMap.get(treeNode.getId()))) {
                // 不是最后一级
                treeNode.setLeaf(false);
                treeNode.setChildren(new ArrayList<>());
            } else {
                // 是最后一级
                treeNode.setLeaf(true);
                treeNode.setChildren(null);
            }
        }
        return parentNode.getChildren();
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
        // Called when a node is expanded. It does the same work as refreshNode but only pushes the
        // children into the view and does not return them through the event.
        String nodeId = (String) treeNodeEvent.getNodeId();
        TreeNode treeNode = getTreeModel().getRoot().getTreeNode(nodeId);
        List<TreeNode> childNodes = this.getChildNodes(treeNode);

        if (childNodes == null || childNodes.isEmpty()) {
            // 是最后一级
            treeNode.setLeaf(true);
            treeNode.setChildren(null);
        } else {
            TreeView treeView = getView().getControl("treeview");
            treeView.addNodes(childNodes);
            LOG.info("node.getText():{}, childNodes.size():{}", treeNode.getText(), childNodes.size());
        }
    }

}
