// Stand-in for the platform: hears clicks on tree nodes.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    default void treeNodeClick(TreeNodeEvent event) {
    }
}
