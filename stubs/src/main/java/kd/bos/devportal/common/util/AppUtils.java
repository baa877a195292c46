// Stand-in for the platform: the developer portal's tree of business clouds and their apps, built from the apps in the store (bos_devportal_bizapp).
package kd.bos.devportal.common.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.standin.Store;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Root (data "root") -> clouds (data "cloud") -> apps (data "app"), by number. An app's cloud is its reference bizcloud;
     * extension apps (a masterid of another app) are left out, and so are apps off the given clouds, apps or industry
     * (null is any), and, when asked, apps not visible or not deployed. A cloud with no app left is left out.
     */
    public static TreeNode getSubsysTree(String[] cloudIds, String[] appIds, String industryId, String type, boolean runtime,
            boolean onlyVisible, boolean onlyDeployed) {
        TreeNode root = new TreeNode("", "root", "root", "root");
        Map<String, TreeNode> clouds = new LinkedHashMap<>();
        for (DynamicObject app : Store.query("bos_devportal_bizapp", null, "bizcloud.number,number")) {
            String appId = app.getString("id");
            String cloudId = app.getString("bizcloud.id");
            String masterId = app.getString("masterid");
            if (masterId != null && !masterId.isEmpty() && !masterId.equals(appId)
                    || cloudIds != null && !Arrays.asList(cloudIds).contains(cloudId)
                    || appIds != null && !Arrays.asList(appIds).contains(appId)
                    || industryId != null && !industryId.equals(app.getString("industry.id"))
                    || onlyVisible && !app.getBoolean("visible") || onlyDeployed && !app.getBoolean("deployed")) {
                continue;
            }
            TreeNode cloud = clouds.computeIfAbsent(cloudId, id -> new TreeNode(root.getId(), id, app.getString("bizcloud.name"), "cloud"));
            cloud.addChild(new TreeNode(cloudId, appId, app.getString("name"), type));
        }
        clouds.values().forEach(root::addChild);
        return root;
    }
}
