// Stand-in for the platform: the view of a list with a tree beside it.
package kd.bos.list;

import kd.bos.form.control.TreeView;

public interface ITreeListView extends IListView {

    /** The tree control beside the list (key "treeview"). */
    TreeView getTreeView();
}
