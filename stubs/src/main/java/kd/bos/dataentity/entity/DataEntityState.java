// Stand-in for the platform: the change flags of a data entity.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DataEntityState {

    private boolean bizChanged;

    public boolean isBizChanged() {
        return this.bizChanged;
    }

    public void setBizChanged(boolean bizChanged) {
        this.bizChanged = bizChanged;
    }

    private final BitSet changedProperties = new BitSet();

    /** Marks the property of this place in the entity's type as changed, or not. */
    public void setBizChanged(int ordinal, boolean bizChanged) {
        this.changedProperties.set(ordinal, bizChanged);
    }

    private final List<IDataEntityProperty> bizChangedProperties = new ArrayList<>();

    /** The properties changed through the model whose flag is still set. */
    public List<IDataEntityProperty> getBizChangedProperties() {
        return this.bizChangedProperties.stream().filter(property -> this.changedProperties.get(property.getOrdinal())).collect(Collectors.toList());
    }

    /** Host side: the model changed the value of the property; the schemaless entity gives it its place when it first changes. */
    public void setBizChanged(IDataEntityProperty property) {
        IDataEntityProperty known = this.bizChangedProperties.stream().filter(p -> p.getName().equals(property.getName())).findFirst().orElse(null);
        if (known == null) {
            ((DynamicSimpleProperty) property).setOrdinal(this.bizChangedProperties.size());
            this.bizChangedProperties.add(property);
            known = property;
        }
        setBizChanged(known.getOrdinal(), true);
    }
}
