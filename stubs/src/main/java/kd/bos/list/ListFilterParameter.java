// Stand-in for the platform: the filter a list is opened with, applied to its rows beside the plug-ins' filters.
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private QFilter filter;

    /** Host side: the filter the list's rows must meet; null for none. */
    public QFilter getFilter() {
        return this.filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
