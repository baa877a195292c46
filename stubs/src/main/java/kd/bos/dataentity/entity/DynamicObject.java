// Stand-in for the platform: a schemaless data entity; properties by name, dotted paths through references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Values;

public class DynamicObject {

    private final DynamicObjectType dataEntityType;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public DynamicObjectType getDataEntityType() {
        return this.dataEntityType;
    }

    public DataEntityState getDataEntityState() {
        return this.dataEntityState;
    }

    public Object getPkValue() {
        return this.values.get("id");
    }

    /** A stored key wins; otherwise "org.name" reads name of the reference org. */
    public Object get(String name) {
        if (this.values.containsKey(name)) {
            return this.values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = this.values.get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
        }
        return null;
    }

    public void set(String name, Object value) {
        this.values.put(name, value);
    }

    public boolean containsProperty(String name) {
        return this.values.containsKey(name);
    }

    public String getString(String name) {
        return Values.toText(get(name));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal value = Values.toDecimal(get(name));
        return value == null ? BigDecimal.ZERO : value;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(Values.toText(value));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** An entry is created empty the first time it is read. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection(new DynamicObjectType(name), this);
            this.values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** Host side: the stored properties, in the order they were set. */
    public Map<String, Object> values() {
        return this.values;
    }

    @Override
    public String toString() {
        return this.dataEntityType.getName() + this.values;
    }
}
