// Stand-in for the platform: a node of a tree control with its children; a fastjson bean, so a tree round-trips as JSON.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private String parentid;
    private String id;
    private String text;
    private Object data;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this(parentid, id, text, null);
    }

    public TreeNode(String parentid, String id, String text, Object data) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
        this.data = data;
    }

    public String getParentid() {
        return this.parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List<TreeNode> getChildren() {
        return this.children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add(child);
    }

    private boolean leaf;
    private boolean checkable = true;
    private String longNumber;
    private int labelShowType;
    private boolean expend;

    public boolean isLeaf() {
        return this.leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public String getLongNumber() {
        return this.longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public void setLabelShowType(int labelShowType) {
        this.labelShowType = labelShowType;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    /** This node or the descendant of that id; null when there is none. */
    public TreeNode getTreeNode(String nodeId) {
        if (nodeId == null) {
            return null;
        }
        if (nodeId.equals(this.id)) {
            return this;
        }
        for (int i = 0; this.children != null && i < this.children.size(); i++) {
            TreeNode found = this.children.get(i).getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The node of this id among this node and its descendants down to the given depth; null when there is none. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (this.id != null && this.id.equals(nodeId)) {
            return this;
        }
        if (depth <= 0 || this.children == null) {
            return null;
        }
        for (TreeNode child : this.children) {
            TreeNode found = child.getTreeNode(nodeId, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean isOpened;

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }
}
