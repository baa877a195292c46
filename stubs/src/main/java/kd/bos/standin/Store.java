// Stand-in for the platform: the in-memory database, entity name -> rows, loaded from JSON files.
package kd.bos.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Holds every entity's rows in one static map that all callers share for the life of the process.
 * Lookups, filters and sorting run over these in-memory lists, and rollback exists only as the
 * host's snapshot and restore pair. Ids come from a counter that clear does not reset, so ids keep
 * rising after a clear.
 */
public final class Store {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    private static long lastId = 1_000_000_000L;

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
    }

    public static void loadFile(Path file) {
        try {
            load(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {"entity": [row, ...]}: nested objects become references, arrays of objects entries. */
    public static void load(String json) {
        JSONObject tables = JSON.parseObject(json, Feature.OrderedField);
        for (Map.Entry<String, Object> table : tables.entrySet()) {
            for (Object row : (JSONArray) table.getValue()) {
                table(table.getKey()).add(toObject(table.getKey(), (JSONObject) row));
            }
        }
    }

    private static DynamicObject toObject(String typeName, JSONObject json) {
        DynamicObject object = new DynamicObject(new DynamicObjectType(typeName));
        for (Map.Entry<String, Object> field : json.entrySet()) {
            object.set(field.getKey(), toValue(field.getKey(), field.getValue(), object));
        }
        return object;
    }

    /** Ids ("id", "...id") are Long, other whole numbers Integer where they fit. */
    private static Object toValue(String name, Object value, DynamicObject owner) {
        if (value instanceof JSONObject) {
            return toObject(name, (JSONObject) value);
        }
        if (value instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name), owner);
            for (Object item : (JSONArray) value) {
                rows.add(toObject(name, (JSONObject) item));
            }
            return rows;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof BigDecimal && ((BigDecimal) value).scale() <= 0) {
            long number = ((Number) value).longValue();
            return name.endsWith("id") || number != (int) number ? (Object) number : (Object) (int) number;
        }
        return value;
    }

    public static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    public static long newId() {
        return ++lastId;
    }

    public static DynamicObject find(String entity, Object pk) {
        for (DynamicObject row : table(entity)) {
            if (Values.same(row.getPkValue(), pk)) {
                return row;
            }
        }
        return null;
    }

    /** The stored rows that meet every filter, in the given order ("index asc,modifytime desc"). */
    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            if (filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.matches(row))) {
                rows.add(row);
            }
        }
        sort(rows, orderBy);
        return rows;
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> Values.compare(a.get(parts[0]), b.get(parts[0]));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        rows.sort(order);
    }

    /** A flat row with the selected fields as its keys ("id,name,org.name"). */
    public static DynamicObject project(DynamicObject row, String selectFields) {
        DynamicObject result = new DynamicObject(row.getDataEntityType());
        for (String field : selectFields.split(",")) {
            result.set(field.trim(), row.get(field.trim()));
        }
        return result;
    }

    /** Stores a copy of the row, giving it an id when it has none; returns that copy. */
    public static DynamicObject save(String entity, DynamicObject row) {
        if (Values.toLong(row.getPkValue()) == 0L) {
            row.set("id", newId());
        }
        DynamicObject stored = copy(row);
        List<DynamicObject> rows = table(entity);
        DynamicObject old = find(entity, row.getPkValue());
        if (old == null) {
            rows.add(stored);
        } else {
            rows.set(rows.indexOf(old), stored);
        }
        return stored;
    }

    public static void delete(String entity, Object pk) {
        table(entity).removeIf(row -> Values.same(row.getPkValue(), pk));
    }

    /** A deep copy, so that a form edits its own record until it saves. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        for (Map.Entry<String, Object> field : row.values().entrySet()) {
            Object value = field.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType(), copy);
                ((DynamicObjectCollection) value).forEach(item -> rows.add(copy(item)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = copy((DynamicObject) value);
            }
            copy.set(field.getKey(), value);
        }
        return copy;
    }

    /** Host side: a deep copy of every table, for a transaction to roll back to. */
    public static Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();
        TABLES.forEach((entity, rows) -> tables.put(entity, new ArrayList<>(rows.stream().map(Store::copy).toList())));
        return tables;
    }

    /** Host side: puts every table back as the snapshot holds it. */
    public static void restore(Map<String, List<DynamicObject>> snapshot) {
        TABLES.clear();
        TABLES.putAll(snapshot);
    }
}
