/*
 * Builds the business-app tree shown beside a list and turns the selected tree node, or the whole
 * tree, into a filter on the list's bizappid field. initializeTree reads the caller's custom
 * parameters to build the tree, and the two filter handlers walk the same tree model afterwards.
 * Both handlers default the runtime flag to true. In runtime mode they also look up
 * bos_devportal_bizapp records whose masterid is one of the tree ids and add those record ids to
 * the filter.
 */
package kd.hrmp.hrobs.formplugin.workbench.design;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class HrobsFormTreeListPlugin extends StandardTreeListPlugin {
    /**
     * Custom-parameter keys and field or entity names shared by all three handlers.
     */
    private static final String BIZAPPIDS = "bizappids";
    private static final String RUNTIME = "runtime";
    private static final String BIZAPPID = "bizappid";
    private static final String MASTERID = "masterid";
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

    @Override
    public void initializeTree(EventObject e) {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String[] bizCloudIds = null;
        String[] bizAppIds = null;

        // An absent or empty list stays null, so getSubsysTree is passed null rather than an empty
        // array.
        List<String> cloudids = (List<String>) listShowParameter.getCustomParam("bizcloudids");
        if (cloudids != null && !cloudids.isEmpty()) {
            bizCloudIds = cloudids.toArray(new String[0]);
        }

        List<String> appids = (List<String>) listShowParameter.getCustomParam(BIZAPPIDS);
        if (appids != null && !appids.isEmpty()) {
            bizAppIds = appids.toArray(new String[0]);
        }

        String industryId = (String) listShowParameter.getCustomParam("industryid");
        //运行时设计时区分
        boolean runtime = true;
        // When the runtime parameter is absent, runtime mode is used; a value that is not a
        // Boolean would fail at the cast.
        if (listShowParameter.getCustomParam(RUNTIME) != null) {
            runtime = (Boolean) listShowParameter.getCustomParam(RUNTIME);
        }
        boolean onlyVisible = false;
        boolean onlyDeployed = false;
        // Both flags are read only in runtime mode. In design mode they stay false whatever the
        // parameters say: for example, runtime=false with onlydeployed=true still passes
        // onlyDeployed=false.
        if (runtime) {
            if (listShowParameter.getCustomParam("onlyvisible") != null) {
                //外部指定
                onlyVisible = (Boolean) listShowParameter.getCustomParam("onlyvisible");
            } else {
                //默认为true
                onlyVisible = true;
            }

            if (listShowParameter.getCustomParam("onlydeployed") != null) {
                //外部指定
                onlyDeployed = (Boolean) listShowParameter.getCustomParam("onlydeployed");
            } else {
                //默认为true
                onlyDeployed = true;
            }
        }

        TreeNode root = AppUtils.getSubsysTree(bizCloudIds, bizAppIds, industryId, "app", runtime, onlyVisible, onlyDeployed);
        getTreeModel().setRoot(root);
        String rootId = root.getId();
        // The root becomes the current node, so the tree starts with nothing narrower than the
        // root selected.
        getTreeModel().setCurrentNodeId(rootId);
    }

    /**
     * Builds a filter over every app in the tree. It treats the root's children as cloud nodes and
     * their direct children as app nodes, so nodes any deeper are not collected.
     */
    public void setFilter(SetFilterEvent e) {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();

        Boolean runtime = (Boolean) listShowParameter.getCustomParam(RUNTIME);
        if (runtime == null) {
            runtime = Boolean.TRUE;
        }

        List<TreeNode> appNodeList = new ArrayList<>();
        List<TreeNode> cloudNodeList = getTreeModel().getRoot().getChildren();
        // If the tree has no cloud nodes, the method returns without adding any filter.
        if (cloudNodeList == null || cloudNodeList.isEmpty()) {
            return;
        }

        for (TreeNode treeNode : cloudNodeList) {
            appNodeList.addAll(treeNode.getChildren());
        }

        List<String> bizAppIds = new ArrayList(appNodeList.size());
        for (TreeNode appNode : appNodeList) {
            bizAppIds.add(appNode.getId());
        }

        // In runtime mode the list of ids grows with the ids of records whose masterid is a tree
        // id. For example, if the tree holds app A and record B has masterid A, the filter becomes
        // bizappid in (A, B), so rows stored under either id match.
        if (runtime) {
            // 转换为标识查询
            try (DataSet objDataSet = QueryServiceHelper.queryDataSet("FormTreeListPlugin_bizAppId",
                    BOS_DEVPORTAL_BIZAPP, "id", new QFilter[]{new QFilter(MASTERID, "in", bizAppIds)}, null)) {
                while (objDataSet.hasNext()) {
                    Row objRow = objDataSet.next();
                    bizAppIds.add(objRow.getString("id"));
                }
            }
        }

        // 构建过滤条件
        QFilter q = new QFilter(BIZAPPID, "in", bizAppIds);
        e.addCustomQFilter(q);
    }

    //包含指定应用时，追加编码含hrptmc的应用
    private void addHrptmcExtIds(List<String> appList) {
        // The list is changed in place, so the caller's filter picks up the added ids. The check
        // runs on the list after runtime expansion, so the fixed id matches whether it came from
        // the tree or from a masterid lookup.
        if (appList == null || appList.isEmpty()) {
            return;
        }
        if (appList.contains("2VKJ94YEM7AU")) {
            DynamicObjectCollection hrptmc = QueryServiceHelper.query(BOS_DEVPORTAL_BIZAPP, "id,number",
                    new QFilter[]{new QFilter("number", "like", "%hrptmc%")}, null);
            if (hrptmc != null && !hrptmc.isEmpty()) {
                for (DynamicObject dynamicObject : hrptmc) {
                    appList.add(dynamicObject.getString("id"));
                }
            }
        }
    }


    /**
     * Runs when a tree node is selected. The node's data string gives its type: "root", "cloud",
     * or anything else, which is treated as a single app.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();

        Boolean runtime = (Boolean) listShowParameter.getCustomParam(RUNTIME);
        if (runtime == null) {
            runtime = Boolean.TRUE;
        }
        String currentNodeId = (String) e.getNodeId();
        TreeNode currentNode = getTreeModel().getRoot().getTreeNode(currentNodeId, 5);
        String leafType = (String) currentNode.getData();
        // Selecting the root adds no filter and leaves the event uncancelled.
        if ("root".equals(leafType)) {
            return;
        }

        List<String> appList = new ArrayList();
        // childAppIds holds only the child node ids and feeds the masterid query, while appList
        // collects those ids plus the expanded ones.
        List<String> childAppIds = new ArrayList();
        // 云子系统
        if ("cloud".equals(leafType)) {
            List<TreeNode> appNodeList = currentNode.getChildren();
            // A cloud node with no apps leaves appList empty here, and the hrptmc step then
            // returns at once.
            if (!appNodeList.isEmpty()) {
                for (TreeNode treeNode : appNodeList) {
                    String appId = treeNode.getId();
                    appList.add(appId);
                    childAppIds.add(appId);
                }
                if (runtime) {
                    // 转换为标识查询
                    try (DataSet objDataSet = QueryServiceHelper.queryDataSet("queryBizAppId", BOS_DEVPORTAL_BIZAPP, "id",
                            new QFilter[]{new QFilter(MASTERID, "in", childAppIds)}, null)) {
                        while (objDataSet.hasNext()) {
                            Row objRow = objDataSet.next();
                            appList.add(objRow.getString("id"));
                        }
                    }
                }
            }
        } else {
            // A non-cloud node contributes its own id, and in runtime mode also the ids of records
            // whose masterid equals it.
            appList.add(currentNodeId);
            if (runtime) {
                // 转换为标识查询
                QFilter[] filters = new QFilter[1];
                filters[0] = new QFilter(MASTERID, "=", currentNodeId);
                try (DataSet objDataSet = QueryServiceHelper.queryDataSet("queryBizAppId", BOS_DEVPORTAL_BIZAPP, "id", filters, null)) {
                    while (objDataSet.hasNext()) {
                        Row objRow = objDataSet.next();
                        appList.add(objRow.getString("id"));
                    }
                }
            }
        }
        // Runs after expansion, so the added ids join the node's ids in a single "in" filter.
        addHrptmcExtIds(appList);
        QFilter q = new QFilter(BIZAPPID, "in", appList);
        e.addQFilter(q);
        e.setCancel(true);
    }
}
