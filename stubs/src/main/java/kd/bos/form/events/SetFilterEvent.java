// Stand-in for the platform: a list is about to query; plug-ins add filters and set the order.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public SetFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getQFilters() {
        return this.qFilters;
    }

    public String getOrderBy() {
        return this.orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    private final transient List<QFilter> customQFilters = new ArrayList<>();
    private transient QFilter mainOrgQFilter;

    public List<QFilter> getCustomQFilters() {
        return this.customQFilters;
    }

    public QFilter getMainOrgQFilter() {
        return this.mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public void addCustomQFilter(QFilter filter) {
        this.customQFilters.add(filter);
    }
}
