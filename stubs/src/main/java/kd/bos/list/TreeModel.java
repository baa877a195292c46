// Stand-in for the platform: the tree of a tree list, with the node the user is on.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public class TreeModel {

    private TreeNode root;
    private Object currentNodeId;

    public TreeNode getRoot() {
        return this.root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    public Object getCurrentNodeId() {
        return this.currentNodeId;
    }
}
