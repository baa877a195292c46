// Stand-in for the platform: a named property with a value type and a default value.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicSimpleProperty implements IDataEntityProperty {

    private final String name;
    private final Class<?> propertyType;
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        this.name = name;
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return this.name;
    }

    private int ordinal = -1;

    @Override
    public int getOrdinal() {
        return this.ordinal;
    }

    /** Host side: the type that lists the property gives it its place. */
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
}
