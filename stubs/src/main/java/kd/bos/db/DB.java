// Stand-in for the platform: database access; ids come from the store's counter, and SQL runs on the store: table t_<entity> is entity <entity>, column f<field> is field <field>, fid is id; the table of a sub-record ({"subRecordOf": [entity, field]} in its metadata) has the fid of the record that holds it.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import com.alibaba.fastjson.JSONArray;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.ListDataSet;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

public final class DB {

    private static final Pattern DELETE = Pattern.compile("DELETE\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(\\w+)\\s*=\\s*(.+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SELECT = Pattern.compile("SELECT\\s+\\*\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(\\w+)\\s*=\\s*\\?", Pattern.CASE_INSENSITIVE);
    private static final Pattern INSERT = Pattern.compile("INSERT\\s+INTO\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SELECT_COLUMNS = Pattern.compile("select\\s+(distinct\\s+)?(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(=|in)\\s*(.+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private DB() {
    }

    /** Runs each statement of the script in turn: DELETE FROM t WHERE c = v, and INSERT INTO t (c, ...) VALUES (v, ...); a "?" takes the next parameter. */
    public static void execute(DBRoute route, String sql, Object[] params) {
        Iterator<Object> parameters = Arrays.asList(params).iterator();
        for (String statement : split(sql, ';')) {
            if (statement.isBlank()) {
                continue;
            }
            Matcher delete = DELETE.matcher(statement.trim());
            Matcher insert = INSERT.matcher(statement.trim());
            if (delete.matches()) {
                String field = field(delete.group(2));
                Object value = literal(delete.group(3), parameters);
                Store.table(entity(delete.group(1))).removeIf(row -> Values.same(row.get(field), value));
            } else if (insert.matches()) {
                String entity = entity(insert.group(1));
                List<String> columns = split(insert.group(2), ',');
                List<String> values = split(insert.group(3), ',');
                if (columns.size() != values.size()) {
                    throw new IllegalArgumentException("columns and values differ in number: " + statement);
                }
                DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
                for (int i = 0; i < columns.size(); i++) {
                    String field = field(columns.get(i));
                    row.set(field, Metadata.of(entity).value(field, literal(values.get(i), parameters)));
                }
                JSONArray holder = Metadata.of(entity).subRecordOf();
                if (holder != null) {
                    Store.find(holder.getString(0), row.values().remove("id")).set(holder.getString(1), row);
                    continue;
                }
                if (Store.find(entity, row.getPkValue()) != null) {
                    throw new IllegalStateException("duplicate key " + row.getPkValue() + " in " + insert.group(1));
                }
                Store.table(entity).add(row);
            } else {
                throw new IllegalArgumentException("the stand-in's database runs no such statement: " + statement);
            }
        }
    }

    /**
     * Runs SELECT * FROM t WHERE c = ?. The columns are FID and the fields the matched records hold, in the order they were
     * set: a reference gives its id and a localized text its text; an entry or a sub-record with no id, kept in a table
     * of its own, is left out.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        Matcher select = SELECT.matcher(sql.trim());
        if (!select.matches()) {
            throw new IllegalArgumentException("the stand-in's database runs no such query: " + sql);
        }
        String field = field(select.group(2));
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> columns = new LinkedHashSet<>(List.of("FID"));
        for (DynamicObject record : records(entity(select.group(1)))) {
            if (Values.same(record.get(field), params[0])) {
                Map<String, Object> row = new LinkedHashMap<>();
                record.values().forEach((name, value) -> {
                    if (!(value instanceof DynamicObjectCollection) && Values.plain(value) != null) {
                        row.put("F" + name.toUpperCase(Locale.ROOT), Values.plain(value));
                    }
                });
                columns.addAll(row.keySet());
                rows.add(row);
            }
        }
        try {
            CachedRowSet result = RowSetProvider.newFactory().createCachedRowSet();
            RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
            meta.setColumnCount(columns.size());
            List<String> names = new ArrayList<>(columns);
            for (int i = 0; i < names.size(); i++) {
                meta.setColumnName(i + 1, names.get(i));
                meta.setColumnType(i + 1, Types.JAVA_OBJECT);
            }
            result.setMetaData(meta);
            for (Map<String, Object> row : rows) {
                result.moveToInsertRow();
                for (int i = 0; i < names.size(); i++) {
                    result.updateObject(i + 1, row.get(names.get(i)));
                }
                result.insertRow();
            }
            result.moveToCurrentRow();
            result.beforeFirst();
            return handler.handle(result);
        } catch (Exception e) {
            throw new IllegalStateException("query failed: " + sql, e);
        }
    }

    /** The records of an entity; those of a sub-record, each with the id of the record that holds it. */
    private static List<DynamicObject> records(String entity) {
        JSONArray holder = Metadata.of(entity).subRecordOf();
        if (holder == null) {
            return Store.table(entity);
        }
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject record : Store.table(holder.getString(0))) {
            if (record.get(holder.getString(1)) instanceof DynamicObject) {
                DynamicObject subRecord = Store.copy(record.getDynamicObject(holder.getString(1)));
                subRecord.set("id", record.getPkValue());
                records.add(subRecord);
            }
        }
        return records;
    }

    private static String entity(String table) {
        return table.toLowerCase(Locale.ROOT).replaceFirst("^t_", "");
    }

    private static String field(String column) {
        return column.trim().toLowerCase(Locale.ROOT).substring(1);
    }

    /** The next parameter for a "?"; else NULL, a number, or a quoted text with '' for a quote. */
    private static Object literal(String text, Iterator<Object> params) {
        String value = text.trim();
        if ("?".equals(value)) {
            return params.next();
        }
        if (value.startsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        if ("NULL".equalsIgnoreCase(value)) {
            return null;
        }
        BigDecimal number = new BigDecimal(value);
        return number.scale() <= 0 ? (Object) number.longValueExact() : number;
    }

    /** Splits at the separator where it stands outside a quoted text. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == separator && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }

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
        Matcher select = SELECT_COLUMNS.matcher(sql.trim());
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

    /** A "?" takes the next parameter; a quoted text is that text; anything else a number. */
    private static Object value(String operand, Iterator<Object> params) {
        if ("?".equals(operand)) {
            return params.next();
        }
        return operand.startsWith("'") ? operand.substring(1, operand.length() - 1).replace("''", "'") : new BigDecimal(operand);
    }
}
