// Stand-in for the platform: the change flags of a data entity.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean bizChanged;

    public boolean isBizChanged() {
        return this.bizChanged;
    }

    public void setBizChanged(boolean bizChanged) {
        this.bizChanged = bizChanged;
    }
}
