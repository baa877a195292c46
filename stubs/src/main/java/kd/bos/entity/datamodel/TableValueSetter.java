// Stand-in for the platform: the values of new entry rows, by column; a column may be given whole or filled row by row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            addField(field);
        }
    }

    public void addField(String field, Object... values) {
        this.columns.put(field, new ArrayList<>(Arrays.asList(values)));
    }

    /** The values in the order the fields were added. */
    public void addRow(Object... values) {
        int index = 0;
        for (List<Object> column : this.columns.values()) {
            column.add(index < values.length ? values[index] : null);
            index++;
        }
    }

    public int getCount() {
        return this.columns.values().stream().mapToInt(List::size).max().orElse(0);
    }

    /** Host side: the columns, each with its value per row. */
    Map<String, List<Object>> columns() {
        return this.columns;
    }
}
