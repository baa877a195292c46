// Stand-in for the platform: database access; ids come from the store's counter, and SQL runs on the store: table t_<entity> is entity <entity>, column f<field> is field <field>, fid is id.
package kd.bos.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.ListDataSet;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public final class DB {

    private DB() {
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }

    private static final Pattern SELECT = Pattern.compile("select\\s+(distinct\\s+)?(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(=|in)\\s*(.+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return select(sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return select(sql.getSql(), sql.getParams());
    }

    /**
     * Runs "select [distinct] c, ... from t where c = v and c in (v, ...)", each v a quoted text, a number or a "?" parameter;
     * the rows are keyed by the selected columns.
     */
    private static DataSet select(String sql, Object[] params) {
        Matcher select = SELECT.matcher(sql.trim());
        if (!select.matches()) {
            throw new IllegalArgumentException("the stand-in's database runs no such query: " + sql);
        }
        Iterator<Object> values = Arrays.asList(params).iterator();
        List<QFilter> filters = new ArrayList<>();
        for (String condition : select.group(4) == null ? new String[0] : select.group(4).split("(?i)\\s+and\\s+")) {
            Matcher matcher = CONDITION.matcher(condition.trim());
            if (!matcher.matches()) {
                throw new IllegalArgumentException("the stand-in's database takes no such condition: " + condition);
            }
            List<Object> operands = new ArrayList<>();
            for (String operand : matcher.group(3).trim().replaceAll("^\\(|\\)$", "").split(",")) {
                operands.add(value(operand.trim(), values));
            }
            boolean in = "in".equalsIgnoreCase(matcher.group(2));
            filters.add(new QFilter(field(matcher.group(1)), matcher.group(2), in ? operands : operands.get(0)));
        }
        String[] columns = select.group(2).split(",");
        Set<List<Object>> seen = new HashSet<>();
        List<DynamicObject> rows = new ArrayList<>();
        String entity = select.group(3).toLowerCase(Locale.ROOT).replaceFirst("^t_", "");
        for (DynamicObject record : Store.query(entity, filters.toArray(new QFilter[0]), null)) {
            DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
            List<Object> key = new ArrayList<>();
            for (String column : columns) {
                Object value = Values.plain(record.get(field(column)));
                row.set(column.trim(), value);
                key.add(value);
            }
            if (select.group(1) == null || seen.add(key)) {
                rows.add(row);
            }
        }
        return new ListDataSet(rows);
    }

    private static String field(String column) {
        return column.trim().toLowerCase(Locale.ROOT).substring(1);
    }

    /** A "?" takes the next parameter; a quoted text is that text; anything else a number. */
    private static Object value(String operand, Iterator<Object> params) {
        if ("?".equals(operand)) {
            return params.next();
        }
        return operand.startsWith("'") ? operand.substring(1, operand.length() - 1).replace("''", "'") : new BigDecimal(operand);
    }
}
