// Stand-in for the platform: helpers of org trees.
package kd.hr.hbp.business.servicehelper.org.util;

import kd.bos.entity.tree.TreeNode;

public final class OrgTreeUtils {

    private OrgTreeUtils() {
    }

    /** The node of this id in the tree under root, root included; null when there is none. */
    public static TreeNode getNode(TreeNode root, Object id) {
        return root == null || id == null ? null : root.getTreeNode(String.valueOf(id));
    }
}
