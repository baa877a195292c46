// Stand-in for the platform: a DataSet over rows already read from the store.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;

public class ListDataSet implements DataSet {

    private final Iterator<DynamicObject> rows;

    public ListDataSet(List<DynamicObject> rows) {
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.rows.hasNext();
    }

    @Override
    public Row next() {
        DynamicObject row = this.rows.next();
        return new Row() {
            @Override
            public Object get(String field) {
                return row.get(field);
            }

            @Override
            public String getString(String field) {
                return row.getString(field);
            }

            @Override
            public Long getLong(String field) {
                return row.get(field) == null ? null : row.getLong(field);
            }

            @Override
            public Integer getInteger(String field) {
                BigDecimal value = Values.toDecimal(row.get(field));
                return value == null ? null : value.intValue();
            }

            @Override
            public String getString(int index) {
                return Values.toText(new ArrayList<>(row.values().values()).get(index));
            }
        };
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        // nothing to release: the rows are in memory
    }

    @Override
    public boolean isEmpty() {
        return !this.rows.hasNext();
    }

    @Override
    public DataSet select(String[] fields) {
        List<DynamicObject> selected = new ArrayList<>();
        this.rows.forEachRemaining(row -> {
            DynamicObject result = new DynamicObject(row.getDataEntityType());
            for (String field : fields) {
                Expression expression = new Expression(field);
                result.set(expression.name(), expression.value(row));
            }
            selected.add(result);
        });
        return new ListDataSet(selected);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        List<DynamicObject> sorted = new ArrayList<>();
        this.rows.forEachRemaining(sorted::add);
        Store.sort(sorted, String.join(",", fields));
        return new ListDataSet(sorted);
    }
}
