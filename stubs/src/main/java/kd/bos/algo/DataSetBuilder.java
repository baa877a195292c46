// Stand-in for the platform: collects rows of values in the order of a row meta's fields and builds a data set of them.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.ListDataSet;

public class DataSetBuilder {

    private final RowMeta rowMeta;
    private final List<DynamicObject> rows = new ArrayList<>();

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] values) {
        DynamicObject row = new DynamicObject();
        Field[] fields = this.rowMeta.getFields();
        for (int i = 0; i < fields.length; i++) {
            row.set(fields[i].getName(), values[i]);
        }
        this.rows.add(row);
        return this;
    }

    public DataSet build() {
        return new ListDataSet(this.rows);
    }
}
