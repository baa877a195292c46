// Stand-in for the platform: a form's metadata, read from the product's metadata/<formId>.json when there is one.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.list.ListDataProvider;

/**
 * {"entity": name (default the form id), "fields": {field: {"type": "integer", "max": 999}},
 * "entries": {entry: {field: {...}}}, "controls": {key: control class name},
 * "operations": {operation key: {"type": "deleteentry", "entry": entry, "plugin": server-side plug-in class name}},
 * "operationColumns", "columns", "nameField", "listDataProvider": class name, "mainOrg": a list's main org field,
 * "query": true for a query entity, "subRecordOf": [entity, field] for the sub-record of another entity's records,
 * "itemOperations": {toolbar item: operation key}};
 * a combo field is {"type": "combo", "items": [[value, caption], ...]}; a header field may say {"required": true} and {"default": value}.
 */
public final class Metadata {

    private static final Map<String, Metadata> CACHE = new ConcurrentHashMap<>();

    private final String formId;
    private final JSONObject json;

    private Metadata(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    public static Metadata of(String formId) {
        return CACHE.computeIfAbsent(String.valueOf(formId), Metadata::read);
    }

    private static Metadata read(String formId) {
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata/" + formId + ".json")) {
            String text = in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Metadata(formId, JSON.parseObject(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String entity() {
        return this.json.containsKey("entity") ? this.json.getString("entity") : this.formId;
    }

    /** The entry that holds the field, null for a header field. */
    public String entryOf(String field) {
        JSONObject entries = section("entries");
        for (String entry : entries.keySet()) {
            if (entries.getJSONObject(entry).containsKey(field)) {
                return entry;
            }
        }
        return null;
    }

    private JSONObject fieldDef(String field) {
        String entry = entryOf(field);
        JSONObject def = (entry == null ? section("fields") : section("entries").getJSONObject(entry)).getJSONObject(field);
        return def == null ? new JSONObject() : def;
    }

    private JSONObject section(String name) {
        JSONObject section = this.json.getJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    public IDataEntityProperty property(String field) {
        JSONObject def = fieldDef(field);
        if ("integer".equals(def.getString("type"))) {
            BigDecimal max = def.getBigDecimal("max");
            return new IntegerProp(field, max == null ? BigDecimal.valueOf(Integer.MAX_VALUE) : max);
        }
        if ("combo".equals(def.getString("type"))) {
            List<ValueMapItem> items = new ArrayList<>();
            def.getJSONArray("items").forEach(item -> items.add(new ValueMapItem(((JSONArray) item).getString(0), new LocaleString(((JSONArray) item).getString(1)))));
            return new ComboProp(field, items);
        }
        if ("basedata".equals(def.getString("type"))) {
            return new BasedataProp(field);
        }
        return new DynamicSimpleProperty(field, Object.class, null);
    }

    /** The control of a key: the class the metadata names, else the edit of a field by its type. */
    public Control newControl(String key) {
        String className = section("controls").getString(key);
        if (className != null) {
            try {
                return (Control) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("control class " + className, e);
            }
        }
        JSONObject def = fieldDef(key);
        if (def.isEmpty()) {
            return new Control();
        }
        FieldEdit edit = "integer".equals(def.getString("type")) ? new DecimalEdit()
                : "basedata".equals(def.getString("type")) ? new BasedataEdit() : new FieldEdit();
        edit.setProperty(property(key));
        return edit;
    }

    /**
     * What a field holds: a base data field ({"type": "basedata"}) given a primary key holds a reference with that id;
     * one that names its entity ({"entity": name}) holds a copy of that entity's stored record when there is one.
     */
    public Object value(String field, Object value) {
        if (value == null || value instanceof DynamicObject || !"basedata".equals(fieldDef(field).getString("type"))) {
            return value;
        }
        DynamicObject stored = reference(field) == null ? null : Store.find(reference(field), value);
        if (stored != null) {
            return Store.copy(stored);
        }
        DynamicObject reference = new DynamicObject();
        reference.set("id", value);
        return reference;
    }

    /** An operation of the form, {"operations": {key: {"type": "deleteentry", "entry": entry}}}; empty when not declared. */
    public JSONObject operation(String operateKey) {
        JSONObject operation = section("operations").getJSONObject(operateKey);
        return operation == null ? new JSONObject() : operation;
    }

    /** The operation columns of an entry grid and their items, {"operationColumns": {grid: {column: [operation key, ...]}}}. */
    public Map<String, List<String>> operationColumns(String grid) {
        Map<String, List<String>> columns = new LinkedHashMap<>();
        JSONObject declared = section("operationColumns").getJSONObject(grid);
        if (declared != null) {
            declared.keySet().forEach(column -> columns.put(column, declared.getJSONArray(column).toJavaList(String.class)));
        }
        return columns;
    }

    /** The fields a list of the entity shows, {"columns": [field, ...]}. */
    public List<String> columns() {
        JSONArray columns = this.json.getJSONArray("columns");
        return columns == null ? new ArrayList<>() : columns.toJavaList(String.class);
    }

    /** The field that names a record, {"nameField": field}; "name" when not declared. */
    public String nameField() {
        return this.json.containsKey("nameField") ? this.json.getString("nameField") : "name";
    }

    /** The first entry of the form, where "newentry" adds its rows; null for a form with none. */
    public String firstEntry() {
        return section("entries").keySet().stream().findFirst().orElse(null);
    }

    /** The server-side plug-in of an operation: {"operations": {key: {"plugin": class name}}}; null when there is none. */
    public AbstractOperationServicePlugIn newOperationPlugin(String operationKey) {
        String className = operation(operationKey).getString("plugin");
        try {
            return className == null ? null : (AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("operation plug-in " + className, e);
        }
    }

    /** The list's data provider: the class {"listDataProvider": class name} names, else the plain one. */
    public ListDataProvider newListDataProvider() {
        String className = this.json.getString("listDataProvider");
        try {
            return className == null ? new ListDataProvider() : (ListDataProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("list data provider " + className, e);
        }
    }

    /** A new instance of the data plug-in of a report form, {"reportDataPlugin": class name}. */
    public AbstractReportListDataPlugin reportDataPlugin() {
        String className = this.json.getString("reportDataPlugin");
        try {
            return (AbstractReportListDataPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("report data plug-in " + className, e);
        }
    }

    /** The main org field of a list, {"mainOrg": field}; null when the list has none. */
    public String mainOrg() {
        return this.json.getString("mainOrg");
    }

    /** Whether the entity is a query entity, {"query": true}. */
    public boolean isQuery() {
        return this.json.getBooleanValue("query");
    }

    /** The form's control tree, {"items": [{"key", "type" (the metadata class), "name", "formId" (an embedded form's), "items"}]}. */
    public JSONArray items() {
        JSONArray items = this.json.getJSONArray("items");
        return items == null ? new JSONArray() : items;
    }

    /** The item of the control tree with this key; empty when there is none. */
    public JSONObject item(String key) {
        JSONObject found = find(items(), key);
        return found == null ? new JSONObject() : found;
    }

    private static JSONObject find(JSONArray items, String key) {
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject found = key.equals(item.getString("key")) ? item : find(item.getJSONArray("items"), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The entity a list control of the form shows, {"billForms": {control key: entity}}. */
    public String billFormOf(String key) {
        return section("billForms").getString(key);
    }

    /** The entity a base data field refers to, {"fields": {field: {"type": "basedata", "entity": name}}}; null when not declared. */
    public String reference(String field) {
        return fieldDef(field).getString("entity");
    }

    /** The entity and field of the records that hold this entity's records as a sub-record, {"subRecordOf": [entity, field]}; null for none. */
    public JSONArray subRecordOf() {
        return this.json.getJSONArray("subRecordOf");
    }

    /** The operation a toolbar item runs, {"itemOperations": {item key: operation key}}; "" for none. */
    public String itemOperation(String itemKey) {
        String operationKey = section("itemOperations").getString(itemKey);
        return operationKey == null ? "" : operationKey;
    }

    /** The fields of a mobile list's filter panel, {"filterColumns": [field, ...]}. */
    public List<String> filterColumns() {
        JSONArray columns = this.json.getJSONArray("filterColumns");
        return columns == null ? new ArrayList<>() : columns.toJavaList(String.class);
    }

    /** The header fields that a save needs a value in, {"fields": {field: {"required": true}}}. */
    public List<String> required() {
        List<String> required = new ArrayList<>();
        section("fields").forEach((field, def) -> {
            if (((JSONObject) def).getBooleanValue("required")) {
                required.add(field);
            }
        });
        return required;
    }

    /** The values a new record starts with, {"fields": {field: {"default": value}}}. */
    public Map<String, Object> defaults() {
        Map<String, Object> defaults = new LinkedHashMap<>();
        section("fields").forEach((field, def) -> {
            if (((JSONObject) def).containsKey("default")) {
                defaults.put(field, ((JSONObject) def).get("default"));
            }
        });
        return defaults;
    }
}
