// Stand-in for the platform: the view of a list with a tree beside it.
package kd.bos.list;

public interface ITreeListView extends IListView {
}
