// Stand-in for the platform: a list column that shows a field of the listed entity.
package kd.bos.list;

public class ListColumn implements IListColumn {

    private final String listFieldKey;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return this.listFieldKey;
    }
}
