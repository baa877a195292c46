// Stand-in for the platform: the page of rows a list data provider read, and the count of all rows.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {

    private DynamicObjectCollection collection = new DynamicObjectCollection();
    private long dataCount;

    public void setCollection(DynamicObjectCollection collection) {
        this.collection = collection;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }
}
