// Stand-in for the platform: SQL text built in parts, with its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text) {
        this.sql.append(text);
        return this;
    }

    /** "column in (?,?,...)" with one parameter a value. */
    public SqlBuilder appendIn(String column, Object[] values) {
        this.sql.append(column).append(" in (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(')');
        this.params.addAll(Arrays.asList(values));
        return this;
    }

    /** Host side: the text. */
    public String getSql() {
        return this.sql.toString();
    }

    /** Host side: the parameters, in the order of their places. */
    public Object[] getParams() {
        return this.params.toArray();
    }
}
