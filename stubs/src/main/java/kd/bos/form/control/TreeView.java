// Stand-in for the platform: a tree control; the nodes it shows and the ones expanded are kept in its state ("nodes", "expanded").
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.standin.FormView;

public class TreeView extends Control {

    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();
    private final List<TreeNodeQueryListener> treeNodeQueryListeners = new ArrayList<>();

    public void addNode(TreeNode node) {
        list("nodes").add(node);
    }

    public void expand(String nodeId) {
        list("expanded").add(nodeId);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String stateKey) {
        return (List<T>) FormView.state(this.view, this.key).computeIfAbsent(stateKey, k -> new ArrayList<>());
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        this.treeNodeClickListeners.add(listener);
    }

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        this.treeNodeQueryListeners.add(listener);
    }

    /** Host side: the user clicks a node. */
    public void clickNode(Object nodeId) {
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        new ArrayList<>(this.treeNodeClickListeners).forEach(listener -> listener.treeNodeClick(event));
    }

    /** Host side: the user expands a node whose children are not loaded yet. */
    public void expandNode(Object nodeId) {
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        new ArrayList<>(this.treeNodeQueryListeners).forEach(listener -> listener.queryTreeNodeChildren(event));
    }
}
