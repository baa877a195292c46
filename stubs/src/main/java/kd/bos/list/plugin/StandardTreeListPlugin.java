// Stand-in for the platform: the base of plug-ins of a list with a tree beside it.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;

public abstract class StandardTreeListPlugin extends AbstractListPlugin {

    private final TreeModel treeModel = new TreeModel();

    public TreeModel getTreeModel() {
        return this.treeModel;
    }

    /** The list is opening: the plug-in builds its tree. */
    public void initializeTree(EventObject e) {
    }

    /** The user is on a node: the plug-in filters the list's rows for it. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    /** A node is refreshed: its children are those the tree model holds under it. */
    public void refreshNode(RefreshNodeEvent e) {
        TreeNode root = this.treeModel.getRoot();
        TreeNode node = root == null ? null : root.getTreeNode(String.valueOf(e.getNodeId()));
        e.setChildNodes(node == null ? null : node.getChildren());
    }

    public ITreeListView getTreeListView() {
        return (ITreeListView) getView();
    }
}
