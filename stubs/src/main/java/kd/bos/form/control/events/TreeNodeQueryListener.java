// Stand-in for the platform: is asked for the children of a tree node that the user expands.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {

    default void queryTreeNodeChildren(TreeNodeEvent event) {
    }
}
