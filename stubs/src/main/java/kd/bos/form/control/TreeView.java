// Stand-in for the platform: a tree control; the nodes it shows, the ones expanded and checked and the focused one are kept in its state ("nodes", "expanded", "checked", "focus").
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** Host side: the user clicks a node; the click focuses it first. */
    public void clickNode(Object nodeId) {
        focusShown(String.valueOf(nodeId));
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        new ArrayList<>(this.treeNodeClickListeners).forEach(listener -> listener.treeNodeClick(event));
    }

    /** Host side: the user expands a node whose children are not loaded yet. */
    public void expandNode(Object nodeId) {
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        new ArrayList<>(this.treeNodeQueryListeners).forEach(listener -> listener.queryTreeNodeChildren(event));
    }

    public void setRootVisible(boolean visible) {
        FormView.state(this.view, this.key).put("rootVisible", visible);
    }

    public void addNodes(List<TreeNode> nodes) {
        list("nodes").addAll(nodes);
    }

    public void deleteAllNodes() {
        list("nodes").clear();
    }

    /** The focused node is kept in the state "focus", as the client sends it ({id, parentid, text, isParent}). */
    public void focusNode(TreeNode node) {
        Map<String, Object> focus = new HashMap<>();
        focus.put("id", node.getId());
        focus.put("parentid", node.getParentid());
        focus.put("text", node.getText());
        focus.put("isParent", node.getChildren() != null && !node.getChildren().isEmpty());
        FormView.state(this.view, this.key).put("focus", focus);
    }

    /** Replaces the shown node of the same id, with its children. */
    public void updateNode(TreeNode node) {
        replace(list("nodes"), node);
    }

    private static boolean replace(List<TreeNode> nodes, TreeNode node) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            if (nodes.get(i).getId().equals(node.getId())) {
                nodes.set(i, node);
                return true;
            }
            if (replace(nodes.get(i).getChildren(), node)) {
                return true;
            }
        }
        return false;
    }

    public void checkNode(TreeNode node) {
        list("checked").add(node.getId());
    }

    /** Clicks a node from the server; the client reports the click back, so the listeners hear it. */
    public void treeNodeClick(String parentId, String nodeId) {
        clickNode(nodeId);
    }

    public TreeState getTreeState() {
        return new TreeState();
    }

    private void focusShown(String nodeId) {
        List<TreeNode> shown = new ArrayList<>(list("nodes"));
        for (int i = 0; i < shown.size(); i++) {
            if (nodeId.equals(shown.get(i).getId())) {
                focusNode(shown.get(i));
                return;
            }
            if (shown.get(i).getChildren() != null) {
                shown.addAll(shown.get(i).getChildren());
            }
        }
        focusNode(new TreeNode(null, nodeId, null));
    }

    /** What the client tells of the tree: its focused node. */
    public class TreeState {

        @SuppressWarnings("unchecked")
        public Map<String, Object> getFocusNode() {
            return (Map<String, Object>) FormView.state(TreeView.this.view, TreeView.this.key).get("focus");
        }

        public String getFocusNodeId() {
            Map<String, Object> focus = getFocusNode();
            return focus == null ? null : (String) focus.get("id");
        }
    }
}
