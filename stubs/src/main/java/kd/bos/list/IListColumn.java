// Stand-in for the platform: a column of a list.
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();
}
