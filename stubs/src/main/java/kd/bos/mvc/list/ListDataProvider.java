// Stand-in for the platform: reads a list's page of rows from the store under the list's filters and order.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class ListDataProvider {

    private String entityName;
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;
    private final QueryResult queryResult = new QueryResult();

    /** Host side: what the list reads. */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<QFilter> getQFilters() {
        return this.qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setOrderByExpr(String orderBy) {
        this.orderBy = orderBy;
    }

    public QueryResult getQueryResult() {
        return this.queryResult;
    }

    /** Rows start to start + limit (a limit of 0 or less reads to the end); the count is of all rows. */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = Store.query(this.entityName, this.qFilters.toArray(new QFilter[0]), this.orderBy);
        int end = limit <= 0 ? rows.size() : Math.min(rows.size(), start + limit);
        DynamicObjectCollection page = new DynamicObjectCollection(new DynamicObjectType(this.entityName), null);
        for (int i = start; i < end; i++) {
            page.add(Store.copy(rows.get(i)));
        }
        this.queryResult.setCollection(page);
        this.queryResult.setDataCount(rows.size());
        return page;
    }
}
