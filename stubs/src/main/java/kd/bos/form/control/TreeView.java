// Stand-in for the platform: a tree control; the nodes it shows and the ones expanded are kept in its state ("nodes", "expanded").
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.standin.FormView;

public class TreeView extends Control {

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
}
