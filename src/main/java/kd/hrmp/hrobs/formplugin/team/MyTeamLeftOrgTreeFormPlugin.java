/*
 * Drives the left-hand organization tree of a team page. It builds the tree from a root returned
 * by an org structure service and limits it to the orgs the current user may administer. Children
 * load lazily as nodes are clicked or expanded. The whole tree lives as JSON in the page cache
 * under ORG_TREE_CACHE, so every method that changes it reads it, edits it and writes it back.
 * Clicking a node or toggling the include-child checkbox writes the selected id and the org id
 * list for the right-hand pages into the cache, then refreshes those pages. Searching by name
 * steps through matches, one per Enter press, loading each match's ancestor chain before focusing
 * it.
 */
package kd.hrmp.hrobs.formplugin.team;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 团队员工双树形菜单+列表界面插件 (左树:部门树)
 *
 */
public final class MyTeamLeftOrgTreeFormPlugin extends AbstractFormPlugin implements TreeNodeClickListener, SearchEnterListener,
        TabSelectListener, TreeNodeQueryListener {

    private static final Log LOG = LogFactory.getLog(MyTeamLeftOrgTreeFormPlugin.class);

    /**
     * Largest id or code list sent in one query; longer lists are split with Lists.partition, so
     * 25,000 ids go out as batches of 10,000, 10,000 and 5,000.
     */
    private static final int SEARCH_BATCH_SIZE = 10000;

    /**
     * Separator count at which loadAllParentChains stops climbing level by level.
     */
    private static final int SEARCH_MAX_LEVEL = 100;

    /**
     * Checkbox field; when true, sendOrgIdToRight widens the selection to permitted sub-orgs.
     */
    private static final String FIELD_INCLUDE_CHILD = "chkincludechild";

    /**
     * Field list for queryOrgDetailDys; the variant below adds structnumber for lookups by struct
     * code.
     */
    private static final String ORG_QUERY_FIELDS = "id,name,number,structlongnumber,parentorg";

    private static final String ORG_QUERY_FIELDS_WITH_STRUCT = "id,name,number,structlongnumber,parentorg,structnumber";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        TreeView myDeptTree = getView().getControl("treeview");
        myDeptTree.addTreeNodeClickListener(this);
        myDeptTree.addTreeNodeQueryListener(this);

        TreeView reportTree = getView().getControl("reporttometree");
        reportTree.addTreeNodeClickListener(this);
        reportTree.addTreeNodeQueryListener(this);

        Search deptSearch = getView().getControl("searchap");
        deptSearch.addEnterListener(this);

        Search reportSearch = getView().getControl("reporttomesearch");
        reportSearch.addEnterListener(this);

        Tab rightTab = this.getControl("righttabap");
        rightTab.addTabSelectListener(this);

        Tab leftTab = this.getControl("lefttabap");
        leftTab.addTabSelectListener(this);

    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        buildTreeNode(getView().getControl("treeview"));
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        IPageCache pageCache = this.getView().getPageCache();
        Tab rightTab = this.getControl("righttabap");
        pageCache.put("currentRightTabKey", rightTab.getCurrentTab());

        Tab leftTab = this.getControl("lefttabap");
        pageCache.put("currentLeftTabKey", leftTab.getCurrentTab());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        if (!HRStringUtils.equals(propName, FIELD_INCLUDE_CHILD)) {
            return;
        }
        String currentNodeId = getPageCache().get("currentTreeNodeId");
        if (StringUtils.isNotEmpty(currentNodeId)) {
            sendOrgIdToRightTab(currentNodeId);
        }
    }

    @Override
    public void search(SearchEnterEvent evt) {
        if (StringUtils.isNotBlank(evt.getText())) {
            handleSearch(evt.getText());
        }
    }

    /**
     * 处理查询组织动作
     *
     * @param searchText
     */
    private void handleSearch(String searchText) {
        IPageCache pageCache = this.getPageCache();
        String oldSearchText = pageCache.get("org_oldSearchText");
        boolean isFirstSearch = StringUtils.isEmpty(oldSearchText);
        // Stored before querying so the next Enter with the same text takes the cached branch.
        pageCache.put("org_oldSearchText", searchText);

        List<TreeNode> treeNodes;
        if (searchText.equals(oldSearchText)) {
            treeNodes = deserializeSearchNodes(pageCache.get("org_searchNode"));
        } else {
            pageCache.remove("org_searchNode");
            treeNodes = searchTreeNodeByText(searchText);
            // A fresh query with no hits shows the no-result tip, clears the state and returns to
            // the root.
            if (finishSearchIfEmpty(treeNodes, true)) {
                return;
            }
        }
        // Reached when a repeated search finds its cached list exhausted; shows the finished
        // message instead of the no-result tip.
        if (CollectionUtils.isEmpty(treeNodes)) {
            finishSearchIfEmpty(treeNodes, false);
        } else {
            locateSearchResult(treeNodes, isFirstSearch);
        }
    }

    /**
     * Matches enabled, current-version orgs whose name contains the text anywhere, restricted to
     * permitted ids unless the user has all-org permission. Orgs without a structlongnumber are
     * dropped when nodes are built, since chain loading depends on it.
     */
    private List<TreeNode> searchTreeNodeByText(String searchText) {
        QFilter filter = new QFilter("name", "like", '%' + searchText + '%');
        filter.and(new QFilter("enable", "=", "1"));
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        AuthorizedOrgResult permOrgs = getCurrentUserPermOrgs();
        if (!permOrgs.isHasAllOrgPerm()) {
            filter.and(new QFilter("id", "in", permOrgs.getHasPermOrgs()));
        }
        long startTime = System.currentTimeMillis();
        DynamicObject[] orgObjects = (DynamicObject[]) TeamEmpHelper.invokeHAOSBizService(
                "IHAOSBatchAdminOrgInfoQueryService",
                "queryOrgDetailDys",
                new Object[]{ORG_QUERY_FIELDS, filter, "structlongnumber"});
        LOG.info("searchTreeNodeByText cost {} ms", System.currentTimeMillis() - startTime);
        if (orgObjects != null && orgObjects.length > 0) {
            return buildTreeNodeListFromDynObjects(orgObjects);
        }
        return Collections.emptyList();
    }

    /**
     * 根据组织主键对象列表，查询树节点列表
     *
     * @param orgIds
     * @return
     */
    private List<TreeNode> searchTreeNodeByOrgIds(List<Long> orgIds) {
        List<TreeNode> result = new ArrayList<>();
        List<List<Long>> batches = Lists.partition(orgIds, SEARCH_BATCH_SIZE);
        for (List<Long> batch : batches) {
            QFilter filter = new QFilter("id", "in", batch);
            filter.and(new QFilter("enable", "=", "1"));
            filter.and(new QFilter("iscurrentversion", "=", "1"));
            long startTime = System.currentTimeMillis();
            DynamicObject[] orgObjects = (DynamicObject[]) TeamEmpHelper.invokeHAOSBizService(
                    "IHAOSBatchAdminOrgInfoQueryService",
                    "queryOrgDetailDys",
                    new Object[]{ORG_QUERY_FIELDS, filter, "structlongnumber"});
            LOG.info("searchTreeNodeByOrgIds cost {} ms", System.currentTimeMillis() - startTime);
            if (orgObjects == null || orgObjects.length == 0) {
                continue;
            }
            DynamicObject[] filtered = Arrays.stream(orgObjects)
                    .filter(
                            dy -> dy.getString("structlongnumber").contains("!"))
                    .toArray(DynamicObject[]::new);
            LOG.info("searchTreeNodeByOrgIds filtered size: {}", filtered.length);
            result.addAll(buildTreeNodeListFromDynObjects(filtered));
        }
        return result;
    }

    /**
     * 定位查询结果所在节点：首次查询则定位到第一个搜索节点；后续查询则获取下一个搜索节点，点击后弹出节点从集合中移除
     *
     * @param treeNodes
     * @param isFirstSearch
     */
    private void locateSearchResult(List<TreeNode> treeNodes, boolean isFirstSearch) {
        IPageCache pageCache = this.getPageCache();
        TreeView treeView = this.getView().getControl("treeview");
        long startTime = System.currentTimeMillis();
        TreeNode node = findAndLoadSearchNode(treeNodes);
        LOG.info("locateSearchResult cost {} ms", System.currentTimeMillis() - startTime);
        if (node == null) {
            finishSearchIfEmpty(treeNodes, isFirstSearch);
        } else {
            // Clicks, checks and focuses the found node; focusNode also records its id as
            // currentTreeNodeId.
            treeView.treeNodeClick(node.getParentid(), node.getId());
            treeView.checkNode(node);
            focusNode(node);
            if (!treeNodes.isEmpty()) {
                treeNodes.remove(0);
            }
        }
        // An emptied list is cached as null, so the next repeat search deserializes to an empty
        // list and ends with the finished message.
        if (ObjectUtils.isEmpty(treeNodes)) {
            pageCache.put("org_searchNode", null);
        } else {
            pageCache.put("org_searchNode", SerializationUtils.toJsonString(treeNodes));
        }
    }

    /**
     * 查找并加载结果所在节点
     *
     * @param treeNodes
     * @return
     */
    private TreeNode findAndLoadSearchNode(List<TreeNode> treeNodes) {
        if (CollectionUtils.isEmpty(treeNodes)) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        loadParentChainForFirstNode(treeNodes);
        LOG.info("findAndLoadSearchNode loadParentChain cost {} ms", System.currentTimeMillis() - startTime);
        // Reread after loading because loadTreeNodesByStructNumbers saves a new copy of the tree
        // to the cache.
        TreeNode orgTree = getOrgTreeFromCache();
        Iterator<TreeNode> iterator = treeNodes.iterator();
        while (iterator.hasNext()) {
            TreeNode searchNode = iterator.next();
            LOG.info("findAndLoadSearchNode checking node id:{} text:{}", searchNode.getId(), searchNode.getText());
            TreeNode found = orgTree != null ? orgTree.getTreeNode(searchNode.getId()) : null;
            if (found != null) {
                return found;
            }
            LOG.info("findAndLoadSearchNode node not found, removing");
            iterator.remove();
            // The next node is now first in the list; its chain is loaded before it is looked up.
            if (iterator.hasNext()) {
                loadParentChainForFirstNode(treeNodes);
                orgTree = getOrgTreeFromCache();
            }
        }
        return null;
    }

    /**
     * Returns false and changes nothing while matches remain. Otherwise it clears the search state
     * so the next Enter starts a new query, shows the tip or the finished message depending on the
     * flag, moves focus back to the root and returns true.
     */
    private boolean finishSearchIfEmpty(List<TreeNode> treeNodes, boolean showNoResultTip) {
        if (CollectionUtils.isNotEmpty(treeNodes)) {
            return false;
        }
        getPageCache().put("org_searchNode", "");
        getPageCache().remove("org_oldSearchText");
        if (showNoResultTip) {
            this.getView().showTipNotification(ResManager.loadKDString("搜索不到符合条件的数据。", "MyTeamLeftOrgTreeFormPlugin_0", "hrmp-hrobs-formplugin", new Object[0]));
        } else {
            this.getView().showSuccessNotification(ResManager.loadKDString("已完成搜索。", "MyTeamLeftOrgTreeFormPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
        }
        returnToRootNode();
        return true;
    }

    /**
     * Does nothing when no tree is cached or the root already has focus. A user without all-org
     * permission gets the smallest permitted subtree re-added to the view as root, and that
     * subtree's id becomes the selection before the right pages refresh.
     */
    private void returnToRootNode() {
        TreeView treeView = this.getView().getControl("treeview");
        TreeNode rootNode = getOrgTreeFromCache();
        if (rootNode == null || rootNode.getId().equals(treeView.getTreeState().getFocusNodeId())) {
            return;
        }
        AuthorizedOrgResult permOrgs = getCurrentUserPermOrgs();
        if (!permOrgs.isHasAllOrgPerm()) {
            rootNode = buildSmallPermTree(treeView, permOrgs);
        }
        getPageCache().put("currentTreeNodeId", rootNode.getId());
        treeView.focusNode(rootNode);
        sendOrgIdToRightTab(rootNode.getId());
    }

    /**
     * Asks the structure service for the root of the structure id passed in, as of now. A level-0
     * query then turns that org into a single node, and its id is kept under TREE_ROOT_ID. If the
     * service returns nothing, the placeholder root with id "0" is used. The root is cached before
     * the permission pass because everything after reads the tree from the cache.
     */
    private void buildTreeNode(TreeView treeView) {
        Map<String, Object> rootResultMap = (Map<String, Object>) TeamEmpHelper.invokeHAOSBizService(
                "IHAOSStructProjectService",
                "queryRootByStructId",
                new Object[]{1010L, new Date()}
        );
        TreeNode rootNode;
        if (rootResultMap != null && rootResultMap.get("id") != null) {
            String rootIdStr = rootResultMap.get("id").toString();
            this.getPageCache().put("TREE_ROOT_ID", rootIdStr);
            List<TreeNode> rootNodeList = this.queryOrgTreeNodes(Long.parseLong(rootIdStr), 0);
            rootNode = CollectionUtils.isNotEmpty(rootNodeList) ? rootNodeList.get(0) : null;
        } else {
            rootNode = createDefaultRootNode();
        }
        if (rootNode == null) {
            LOG.error("buildTreeNode: failed to get root node");
            return;
        }
        saveOrgTreeToCache(rootNode);
        AuthorizedOrgResult permOrgs = getCurrentUserPermOrgs();
        initTreeWithPermission(treeView, rootNode, permOrgs);
    }

    /**
     * With all-org permission, the full root is shown, its children load, and it gets focus and
     * selection. Otherwise the root's children still load into the cached tree. Then every
     * permitted org is looked up and ancestor chains are loaded from separator level 2, so the
     * cached tree reaches down toward permitted orgs. buildSmallPermTree then shows the subtree
     * under the deepest single-branch node.
     */
    private void initTreeWithPermission(TreeView treeView, TreeNode rootNode, AuthorizedOrgResult permOrgs) {
        if (permOrgs.isHasAllOrgPerm()) {
            // Added to the view before its children load, because loadChildrenNode updates an
            // existing view node through updateNode.
            treeView.addNode(rootNode);
            treeView.addTreeNodeClickListener(this);
            loadChildrenNode(rootNode.getId());
            focusNode(rootNode);
            sendOrgIdToRight(rootNode.getId());
            return;
        }
        loadChildrenNode(rootNode.getId());
        if (permOrgs.getHasPermOrgs() == null) {
            LOG.error("initTreeWithPermission: hasPermOrgs is null");
            return;
        }
        LOG.info("initTreeWithPermission: hasPermOrgs size={}", permOrgs.getHasPermOrgs().size());
        List<TreeNode> permTreeNodes = searchTreeNodeByOrgIds(permOrgs.getHasPermOrgs());
        if (CollectionUtils.isNotEmpty(permTreeNodes)) {
            LOG.info("initTreeWithPermission: permTreeNodes size={}", permTreeNodes.size());
            loadAllParentChains(permTreeNodes, 2);
        }
        rootNode = buildSmallPermTree(treeView, permOrgs);
        // When the shown root itself isn't permitted, focus and selection go to its first child;
        // with no children, nothing is focused or sent.
        if (!permOrgs.getHasPermOrgs().contains(Long.valueOf(rootNode.getId()))) {
            List<TreeNode> children = rootNode.getChildren();
            if (CollectionUtils.isNotEmpty(children)) {
                focusNode(children.get(0));
                sendOrgIdToRight(children.get(0).getId());
            }
            return;
        }
        focusNode(rootNode);
        sendOrgIdToRight(rootNode.getId());
    }

    /**
     * Clearing parentid makes the view treat the chosen node as a top-level node. It is then added
     * with its cached children and expanded.
     */
    private TreeNode buildSmallPermTree(TreeView treeView, AuthorizedOrgResult permOrgs) {
        TreeNode rootNode = findSmallestPermNode(permOrgs, getOrgTreeFromCache());
        rootNode.setParentid("");
        treeView.addNode(rootNode);
        treeView.addTreeNodeClickListener(this);
        treeView.expand(rootNode.getId());
        return rootNode;
    }

    /**
     * Walks down while the current node is not permitted and has exactly one child. It stops at
     * the first permitted node, a branching point or a leaf. Example: root (not permitted) has
     * only child Group (not permitted), which has children East and West, so Group is returned. A
     * missing node or id yields the placeholder root.
     */
    private TreeNode findSmallestPermNode(AuthorizedOrgResult permOrgs, TreeNode node) {
        if (node == null || StringUtils.isEmpty(node.getId())) {
            LOG.error("findSmallestPermNode: node or nodeId is null");
            return createDefaultRootNode();
        }
        if (permOrgs.getHasPermOrgs().contains(Long.parseLong(node.getId()))) {
            return node;
        }
        if (node.getChildren() != null && node.getChildren().size() == 1) {
            return findSmallestPermNode(permOrgs, node.getChildren().get(0));
        }
        return node;
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId = evt.getNodeId().toString();
        String currentNodeId = getPageCache().get("currentTreeNodeId");
        if (StringUtils.equals(nodeId, currentNodeId)) {
            return;
        }
        sendOrgIdToRightTab(nodeId);
        queryTreeNodeChildren(evt);
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
        this.loadChildrenNode(treeNodeEvent.getNodeId().toString());
    }

    /**
     * Queries two levels below nodeId, permission-filtered, and keeps the direct children. The
     * grandchildren only decide whether each child is a leaf. The node must already be in the
     * cached tree, or nothing changes. setChildren replaces the whole list, so subtrees loaded
     * earlier under these children are replaced by the new child nodes.
     */
    private void loadChildrenNode(String nodeId) {
        List<TreeNode> children = queryOrgTreeNodes(Long.parseLong(nodeId), 2);
        // No visible children leaves the node untouched, including its leaf flag.
        if (children.isEmpty()) {
            return;
        }
        TreeNode treeRoot = getOrgTreeFromCache();
        if (treeRoot == null) {
            return;
        }
        TreeNode node = treeRoot.getTreeNode(nodeId);
        if (node == null) {
            return;
        }
        children = children.stream().filter(child -> child.getParentid().equals(nodeId)).collect(Collectors.toList());
        // Parent nodes are made non-checkable once they gain children.
        node.setCheckable(false);
        node.setChildren(children);
        node.setLeaf(false);
        TreeView treeView = this.getView().getControl("treeview");
        treeView.updateNode(node);
        treeView.expand(nodeId);
        // Saved after the view update so the cached tree matches what the view shows.
        saveOrgTreeToCache(treeRoot);
    }

    /**
     * 加载查询到的第一个节点完整父节点链
     *
     * @param treeNodes
     */
    private void loadParentChainForFirstNode(List<TreeNode> treeNodes) {
        String structLongNumber = treeNodes.get(0).getLongNumber();
        Set<String> structNumbers = splitStructNumbers(structLongNumber);
        loadTreeNodesByStructNumbers(structNumbers);
    }

    /**
     * 从指定层级开始，按层级加载节点全路径上的父节点链，最大层级为100
     *
     * @param treeNodes
     * @param level
     */
    private void loadAllParentChains(List<TreeNode> treeNodes, int level) {
        if (level >= SEARCH_MAX_LEVEL) {
            LOG.info("loadAllParentChains: reached max level {}", level);
            return;
        }
        Set<String> structNumbers = new HashSet<>(10);
        for (TreeNode treeNode : treeNodes) {
            if (countSeparators(treeNode.getLongNumber()) == level) {
                structNumbers.addAll(splitStructNumbers(treeNode.getLongNumber()));
            }
        }
        if (structNumbers.isEmpty()) {
            loadAllParentChains(treeNodes, level + 1);
            return;
        }
        loadTreeNodesByStructNumbers(structNumbers);
    }

    /**
     * Empty parts from leading, trailing or doubled separators are skipped, and repeated codes
     * collapse in the set.
     */
    private Set<String> splitStructNumbers(String structLongNumber) {
        Set<String> result = new HashSet<>(10);
        for (String part : structLongNumber.split("!")) {
            if (StringUtils.isNotEmpty(part)) {
                result.add(part);
            }
        }
        return result;
    }

    /**
     * Null counts as zero; "A!B!C" gives 2.
     */
    private int countSeparators(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '!') {
                count++;
            }
        }
        return count;
    }

    /**
     * 根据传入的组织结构编码，批量查询组织列表，并把这些组织挂到缓存的组织树中
     *
     * @param structNumbers
     */
    private void loadTreeNodesByStructNumbers(Set<String> structNumbers) {
        if (CollectionUtils.isEmpty(structNumbers)) {
            return;
        }
        List<DynamicObject> allOrgObjects = new ArrayList<>(10);
        for (List<String> batch : Lists.partition(new ArrayList<>(structNumbers), SEARCH_BATCH_SIZE)) {
            QFilter filter = new QFilter("structnumber", "in", batch);
            filter.and(new QFilter("iscurrentversion", "=", "1"));
            filter.and(new QFilter("datastatus", "=", "1"));
            filter.and(new QFilter("enable", "=", "1"));
            long startTime = System.currentTimeMillis();
            DynamicObject[] objects = (DynamicObject[]) TeamEmpHelper.invokeHAOSBizService(
                    "IHAOSBatchAdminOrgInfoQueryService",
                    "queryOrgDetailDys",
                    new Object[]{ORG_QUERY_FIELDS_WITH_STRUCT, filter, "structlongnumber"});
            LOG.info("loadTreeNodesByStructNumbers cost {} ms", System.currentTimeMillis() - startTime);
            if (objects == null || objects.length == 0) {
                LOG.error("loadTreeNodesByStructNumbers: query returned empty for batch");
                continue;
            }
            allOrgObjects.addAll(Arrays.asList(objects));
        }
        LOG.info("loadTreeNodesByStructNumbers total size: {}", allOrgObjects.size());
        TreeNode orgTree = getOrgTreeFromCache();
        for (DynamicObject orgDy : allOrgObjects) {
            String orgId = orgDy.getString("id");
            // Orgs without a parent have no place to attach and are also skipped in the child
            // loading below.
            if (orgDy.get("parentorg") == null) {
                LOG.error("loadTreeNodesByStructNumbers: parentorg is null, orgId={}", orgId);
                continue;
            }
            // Orgs already in the tree are skipped, so loading an overlapping chain twice adds no
            // duplicates.
            if (orgTree.getTreeNode(orgId) != null) {
                continue;
            }
            String parentId = orgDy.getString("parentorg.id");
            TreeNode parentNode = orgTree.getTreeNode(parentId);
            if (parentNode == null) {
                continue;
            }
            TreeNode newNode = buildTreeNodeFromDynObject(orgDy);
            List<TreeNode> children = parentNode.getChildren();
            if (children == null) {
                children = new ArrayList<>(10);
                parentNode.setChildren(children);
            }
            children.add(newNode);
        }
        // Saved before loadChildrenNode runs, because that method reads the tree from the cache.
        saveOrgTreeToCache(orgTree);
        // 加载各组织的子节点并展开
        for (DynamicObject orgDy : allOrgObjects) {
            // Each call queries and saves the cache on its own. An org that was not attached above
            // isn't in the tree, so its call leaves the tree unchanged.
            if (orgDy.get("parentorg") != null) {
                loadChildrenNode(orgDy.getString("id"));
            }
        }
    }

    /**
     * 查询部门分配树
     *
     * @param parentId
     * @param level
     * @return List<TreeNode>
     */
    private List<TreeNode> queryOrgTreeNodes(long parentId, int level) {
        List<Long> orgIdList = Collections.singletonList(parentId);
        long startTime = System.currentTimeMillis();
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) TeamEmpHelper.invokeHAOSBizService(
                "IHAOSBatchAdminOrgInfoQueryService",
                "querySubOrgToList",
                new Object[]{orgIdList, new Date(), level});
        LOG.info("queryOrgTreeNodes parentId={} level={} cost {} ms", parentId, level, System.currentTimeMillis() - startTime);
        List<TreeNode> treeNodeList = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(resultList)) {
            return treeNodeList;
        }
        // Level 0 is used to fetch a single org as a root; no status or permission filter applies,
        // and with no group map every node is built as a leaf.
        if (level == 0) {
            addChildNodes(treeNodeList, resultList, null);
            return treeNodeList;
        }
        AuthorizedOrgResult permOrgs = getCurrentUserPermOrgs();
        if (permOrgs == null) {
            LOG.error("queryOrgTreeNodes: getUserAdminOrgs returned null");
            return treeNodeList;
        }
        // Ancestor long numbers of permitted orgs keep those ancestors visible, so the path down
        // to a permitted org can be shown.
        Set<String> ancestorLongNumbers = new HashSet<>(10);
        if (!permOrgs.isHasAllOrgPerm() && CollectionUtils.isNotEmpty(permOrgs.getHasPermOrgs())) {
            List<Map<String, Object>> permOrgList = (List<Map<String, Object>>) TeamEmpHelper.invokeHAOSBizService(
                    "IHAOSBatchAdminOrgInfoQueryService",
                    "querySubOrgToList",
                    new Object[]{permOrgs.getHasPermOrgs(), new Date(), 0});
            // Long numbers without a separator have no ancestors and are dropped before the walk.
            Set<String> longNumbers = permOrgList.stream()
                    .map(permOrg -> permOrg.get("structLongNumber").toString())
                    .filter(longNumber -> longNumber.contains("!"))
                    .collect(Collectors.toSet());
            collectAncestorLongNumbers(longNumbers, ancestorLongNumbers);
        }
        // Sorting before groupingBy keeps each group's list in sorted order, since groupingBy
        // collects in encounter order.
        Map<Long, List<Map<String, Object>>> groupedByParent = resultList.stream()
                .filter(
                        entry -> isOrgVisible(entry, permOrgs, ancestorLongNumbers))
                .sorted(buildOrgComparator())
                .collect(Collectors.groupingBy(entry -> (Long) entry.get("parentOrgId")));
        for (List<Map<String, Object>> children : groupedByParent.values()) {
            addChildNodes(treeNodeList, children, groupedByParent);
        }
        String parentIdStr = String.valueOf(parentId);
        return treeNodeList.stream()
                .filter(node -> parentIdStr.equals(node.getParentid()))
                .collect(Collectors.toList());
    }

    /**
     * Visible only when business status is "1" and the user has all-org permission, holds this
     * org, or the org's long number is an ancestor of a permitted one.
     */
    private boolean isOrgVisible(Map<String, Object> entry, AuthorizedOrgResult permOrgs, Set<String> ancestorLongNumbers) {
        boolean businessActive = "1".equals(entry.get("businessStatus"));
        if (!businessActive) {
            return false;
        }
        if (permOrgs.isHasAllOrgPerm()) {
            return true;
        }
        Long orgId = (Long) entry.get("orgId");
        if (permOrgs.getHasPermOrgs().contains(orgId)) {
            return true;
        }
        return ancestorLongNumbers.contains(entry.get("structLongNumber").toString());
    }

    /**
     * Sorts by trimmed sortCode, with null as empty so those come first, then by id text. Both
     * compare as strings, so "10" sorts before "9".
     */
    private Comparator<Map<String, Object>> buildOrgComparator() {
        return Comparator.comparing((Map<String, Object> comp) -> {
                    Object sortCode = comp.get("sortCode");
                    return sortCode == null ? "" : sortCode.toString().trim();
                })
                .thenComparing(comp -> comp.get("id").toString().trim());
    }

    /**
     * 批量获取所有上级节点的structLongNumber
     *
     * @param longNumbers
     * @param ancestors
     */
    private void collectAncestorLongNumbers(Set<String> longNumbers, Set<String> ancestors) {
        if (CollectionUtils.isEmpty(longNumbers)) {
            return;
        }
        Set<String> parentNumbers = new HashSet<>(10);
        for (String number : longNumbers) {
            if (!number.contains("!")) {
                continue;
            }
            String parent = number.substring(0, number.lastIndexOf("!"));
            parentNumbers.add(parent);
            ancestors.add(parent);
        }
        collectAncestorLongNumbers(parentNumbers, ancestors);
    }

    /**
     * Parent id "0" becomes a null parentid. An org is non-leaf only when orgIdMap has an entry
     * for its id, and such nodes get an empty children list to fill later; with a null map every
     * node is a leaf.
     */
    private void addChildNodes(List<TreeNode> treeNodeList, List<Map<String, Object>> resultMapList,
            Map<Long, List<Map<String, Object>>> orgIdMap) {
        for (Map<String, Object> resultMap : resultMapList) {
            String parentOrgId = resultMap.get("parentOrgId").toString();
            String orgId = resultMap.get("orgId").toString();
            TreeNode treeNode = new TreeNode(
                    "0".equals(parentOrgId) ? null : parentOrgId, orgId,
                    resultMap.get("orgName").toString());
            treeNode.setLongNumber(resultMap.get("structLongNumber").toString());
            boolean hasChildren = orgIdMap != null && orgIdMap.containsKey(Long.parseLong(orgId));
            treeNode.setLeaf(!hasChildren);
            if (hasChildren) {
                treeNode.setChildren(new ArrayList<>(0));
            }
            treeNodeList.add(treeNode);
        }
    }

    /**
     * Skips orgs with no structlongnumber, since splitting and level counting rely on it; null
     * input gives an empty list.
     */
    private List<TreeNode> buildTreeNodeListFromDynObjects(DynamicObject[] orgObjects) {
        if (orgObjects == null) {
            return new ArrayList<>(0);
        }
        List<TreeNode> treeNodes = new ArrayList<>(orgObjects.length);
        for (DynamicObject dyn : orgObjects) {
            String longNumber = dyn.getString("structlongnumber");
            if (StringUtils.isEmpty(longNumber)) {
                LOG.info("buildTreeNodeListFromDynObjects: longNumber is null, id={} name={}", dyn.getString("id"), dyn.getString("name"));
                continue;
            }
            TreeNode node = buildTreeNodeFromDynObject(dyn);
            treeNodes.add(node);
        }
        return treeNodes;
    }

    /**
     * The long number is carried for chain loading, and nodes start expanded with label type 1.
     */
    private TreeNode buildTreeNodeFromDynObject(DynamicObject dyn) {
        TreeNode node = new TreeNode(
                dyn.getString("parentorg.id"),
                dyn.getString("id"),
                dyn.getString("name"));
        node.setLongNumber(dyn.getString("structlongnumber"));
        node.setLabelShowType(1);
        node.setExpend(true);
        return node;
    }

    /**
     * 点击节点时联动刷新列表
     *
     * @param nodeId
     */
    private void sendOrgIdToRightTab(String nodeId) {
        this.sendOrgIdToRight(nodeId);
        Tab tab = this.getView().getControl("tabap");
        if (tab == null) {
            return;
        }
        for (Control control : tab.getItems()) {
            if (control instanceof TabPage) {
                for (Control item : ((TabPage) control).getItems()) {
                    this.getView().updateView(item.getKey());
                }
            }
        }
    }

    /**
     * Writes the selection and the page_orgids list the right pages read. With include-child on,
     * all sub-orgs are queried with no level limit and only permitted ones are kept. Example: a
     * result of 100, 101 and 102 with permission on 100 and 102 gives [100, 102]. With it off,
     * only the node itself is sent, without a permission check.
     */
    private void sendOrgIdToRight(String nodeId) {
        LOG.info("sendOrgIdToRight nodeId={}", nodeId);
        IPageCache pageCache = this.getPageCache();
        pageCache.put("currentTreeNodeId", nodeId);
        pageCache.put("page_permorgs", null);
        boolean includeChild = this.getModel().getDataEntity().getBoolean(FIELD_INCLUDE_CHILD);
        List<Long> currentOrgList = Collections.singletonList(Long.valueOf(nodeId));
        AuthorizedOrgResult permOrgs = getCurrentUserPermOrgs();
        if (includeChild) {
            List<Map<String, Object>> resultList = (List<Map<String, Object>>) TeamEmpHelper.invokeHAOSBizService(
                    "IHAOSBatchAdminOrgInfoQueryService",
                    "querySubOrgToList",
                    new Object[]{new ArrayList<>(currentOrgList), new Date(), null});
            List<Long> filteredOrgIds = resultList.stream()
                    .filter(map -> permOrgs.isHasAllOrgPerm()
                            || permOrgs.getHasPermOrgs().contains(Long.valueOf(map.get("orgId").toString())))
                    .map(map -> Long.valueOf(map.get("orgId").toString()))
                    .collect(Collectors.toList());
            pageCache.put("page_orgids", SerializationUtils.toJsonString(filteredOrgIds));
        } else {
            pageCache.put("page_orgids", SerializationUtils.toJsonString(currentOrgList));
        }
    }

    /**
     * Resolves the app id for the right check from the form's show parameters and asks the helper
     * for the user's administrable orgs. Called at many steps, once per use.
     */
    private AuthorizedOrgResult getCurrentUserPermOrgs() {
        String appId = TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
        return TeamEmpHelper.getUserAdminOrgs(appId, getView().getPageCache());
    }

    /**
     * Each call deserializes a fresh copy, so edits persist only once written back with
     * saveOrgTreeToCache. A blank cache gives null.
     */
    private TreeNode getOrgTreeFromCache() {
        String cache = getPageCache().get("ORG_TREE_CACHE");
        if (StringUtils.isBlank(cache)) {
            return null;
        }
        return SerializationUtils.fromJsonString(cache, TreeNode.class);
    }

    private void saveOrgTreeToCache(TreeNode treeNode) {
        getPageCache().put("ORG_TREE_CACHE", SerializationUtils.toJsonString(treeNode));
    }

    /**
     * Keeps currentTreeNodeId in step with focus; treeNodeClick and propertyChanged rely on it.
     */
    private void focusNode(TreeNode node) {
        TreeView treeView = getView().getControl("treeview");
        treeView.focusNode(node);
        getPageCache().put("currentTreeNodeId", node.getId());
    }

    /**
     * Blank or null JSON gives a new mutable empty list, so callers can remove from it safely.
     */
    private List<TreeNode> deserializeSearchNodes(String json) {
        if (StringUtils.isNotBlank(json)) {
            return SerializationUtils.fromJsonStringToList(json, TreeNode.class);
        }
        return Lists.newArrayListWithCapacity(16);
    }

    /**
     * Placeholder root with id "0" and empty parent id, used when the structure root or a
     * permitted node can't be found; it has no children.
     */
    private TreeNode createDefaultRootNode() {
        return new TreeNode("", "0",
                ResManager.loadKDString("全部", "MyTeamLeftOrgTreeFormPlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
    }
}
