// Stand-in for the platform: what a data mutex locks: a record of an entity, for an operation, in a group.
package kd.bos.mutex.impl;

public class MutexLockInfo {

    private final String dataObjId;
    private final String groupId;
    private final String entityKey;
    private final String operationKey;

    /** The stand-in shows no record number or operation name and checks no strict lock, so those are not kept. */
    public MutexLockInfo(String dataObjId, String number, String groupId, String entityKey, String operationKey, boolean strict,
            String operationName) {
        this.dataObjId = dataObjId;
        this.groupId = groupId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
    }

    public String getDataObjId() {
        return this.dataObjId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getEntityKey() {
        return this.entityKey;
    }

    public String getOperationKey() {
        return this.operationKey;
    }
}
