// Stand-in for the platform: the change flags of a data entity.
package kd.bos.dataentity.entity;

import java.util.BitSet;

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
}
