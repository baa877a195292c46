// Stand-in for the platform: the data mutex, an in-process table of record locks and their holders.
package kd.bos.mutex;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.mutex.impl.MutexLockInfo;

public final class DataMutex implements AutoCloseable {

    /** entity|record|group -> {"userid", "opkey"} of the holder. */
    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    private DataMutex() {
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    /** Takes the lock for the current user; false when another user holds it. */
    public boolean require(MutexLockInfo info) {
        String userId = String.valueOf(RequestContext.get().getCurrUserId());
        Map<String, String> holder = new HashMap<>();
        holder.put("userid", userId);
        holder.put("opkey", info.getOperationKey());
        Map<String, String> held = LOCKS.putIfAbsent(key(info.getEntityKey(), info.getDataObjId(), info.getGroupId()), holder);
        return held == null || userId.equals(held.get("userid"));
    }

    /** The holder of the lock; empty when the record is free. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        return new HashMap<>(LOCKS.getOrDefault(key(entityKey, dataObjId, groupId), Map.of()));
    }

    @Override
    public void close() {
        // the locks outlive the handle; they are released by MutexHelper
    }

    /** Host side: drops the current user's locks of the record for the operation, in every group. */
    public static boolean release(String entityKey, String operationKey, String dataObjId) {
        String userId = String.valueOf(RequestContext.get().getCurrUserId());
        return LOCKS.entrySet().removeIf(lock -> lock.getKey().startsWith(key(entityKey, dataObjId, ""))
                && userId.equals(lock.getValue().get("userid")) && operationKey.equals(lock.getValue().get("opkey")));
    }

    /** Host side: frees every lock. */
    public static void clear() {
        LOCKS.clear();
    }

    private static String key(String entityKey, String dataObjId, String groupId) {
        return entityKey + "|" + dataObjId + "|" + groupId;
    }
}
