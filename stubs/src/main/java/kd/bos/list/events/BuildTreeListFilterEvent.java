// Stand-in for the platform: the user is on a node of a tree list; plug-ins give the filter of the list's rows for it.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Object nodeId;
    private final transient List<QFilter> qFilters = new ArrayList<>();
    private boolean cancel;

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return this.nodeId;
    }

    public void addQFilter(QFilter filter) {
        this.qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return this.qFilters;
    }

    /** A cancelled event keeps the platform from adding its own filter of the node; the stand-in has none to add. */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
