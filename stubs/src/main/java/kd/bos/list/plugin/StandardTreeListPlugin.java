// Stand-in for the platform: the base of plug-ins of a list with a tree beside it.
package kd.bos.list.plugin;

import java.util.EventObject;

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
}
