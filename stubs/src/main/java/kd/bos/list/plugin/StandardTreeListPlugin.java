// Stand-in for the platform: the base of plug-ins of a list with a tree beside it.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;

public abstract class StandardTreeListPlugin extends AbstractListPlugin {

    private final TreeModel treeModel = new TreeModel();

    public TreeModel getTreeModel() {
        return this.treeModel;
    }

    /** The list is opening: the plug-in builds its tree; it starts with a root. */
    public void initializeTree(EventObject e) {
        if (this.treeModel.getRoot() == null) {
            this.treeModel.setRoot(new TreeNode("", "0", "root"));
        }
    }

    /** The user is on a node: the plug-in filters the list's rows for it. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    /** The list is opening, before its tree is built: the plug-in sets up the tree's toolbar. */
    public void initTreeToolbar(EventObject e) {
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

    /** The filter of the list's rows for the node the user is on; null for none. */
    public QFilter nodeClickFilter() {
        return null;
    }
}
