// Stand-in for the platform: an integer field with its configured maximum.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class IntegerProp extends DynamicSimpleProperty {

    private final BigDecimal max;

    public IntegerProp(String name, BigDecimal max) {
        super(name, Integer.class, null);
        this.max = max;
    }

    public BigDecimal getMax() {
        return this.max;
    }
}
