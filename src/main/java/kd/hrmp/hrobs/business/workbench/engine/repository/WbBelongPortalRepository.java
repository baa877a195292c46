/*
 * Reads the belong-portal records of the workbench pages (hrobs_wbbelongportal: number and name of
 * the PC page, bizapp, bindpage, and mobpage, the mobile page shown for it), and builds from those of
 * a domain (domain) the tree of business apps and their pages that the page solutions are kept under.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 所属门户仓储
 */
public class WbBelongPortalRepository {

    public static final String ENTITY_NAME = "hrobs_wbbelongportal";

    /**
     * The PC page form that the mobile page form belongs to; null when it belongs to none.
     */
    public String queryPCPageForm(String mobileFormId) {
        DynamicObject portal = QueryServiceHelper.queryOne(ENTITY_NAME, "number", new QFilter[] {new QFilter("mobpage.number", "=", mobileFormId)});
        return portal == null ? null : portal.getString("number");
    }

    /**
     * Puts under the root a node per business app of the domain's records (id: the app's id) and under each a
     * node per page bound to it (id: "appId" + "treeNode" + "pageId", unique in the tree), in the records' order;
     * an empty domain takes every record. The root, with its id, is returned.
     */
    public TreeNode initAppTree(TreeNode root, String domainId) {
        List<TreeNode> appNodes = new ArrayList<>();
        for (Map.Entry<String, List<DynamicObject>> app : getAppAndPageCollect(domainId).entrySet()) {
            TreeNode appNode = new TreeNode(root.getId(), app.getKey(), app.getValue().get(0).getString("bizapp.name"));
            for (DynamicObject portal : app.getValue()) {
                appNode.addChild(new TreeNode(app.getKey(), app.getKey() + "treeNode" + portal.getString("bindpage.id"),
                        portal.getString("bindpage.name")));
            }
            appNodes.add(appNode);
        }
        root.setChildren(appNodes);
        return root;
    }

    /**
     * The domain's records, grouped by the id of their business app in the records' order; an empty domain takes
     * every record.
     */
    public Map<String, List<DynamicObject>> getAppAndPageCollect(String domainId) {
        QFilter[] filters = StringUtils.isEmpty(domainId) ? null : new QFilter[] {new QFilter("domain.id", "=", domainId)};
        Map<String, List<DynamicObject>> appAndPages = new LinkedHashMap<>();
        for (DynamicObject portal : QueryServiceHelper.query(ENTITY_NAME, "bizapp.id,bizapp.name,bindpage.id,bindpage.name", filters)) {
            appAndPages.computeIfAbsent(portal.getString("bizapp.id"), app -> new ArrayList<>()).add(portal);
        }
        return appAndPages;
    }
}
