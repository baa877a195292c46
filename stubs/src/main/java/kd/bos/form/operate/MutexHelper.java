// Stand-in for the platform: releases the data mutex that an operation took on a record.
package kd.bos.form.operate;

import kd.bos.mutex.DataMutex;

public final class MutexHelper {

    private MutexHelper() {
    }

    /** Releases the current user's lock of the record for the operation; false when the user held none. */
    public static boolean release(String entityKey, String operationKey, String dataObjId) {
        return DataMutex.release(entityKey, operationKey, dataObjId);
    }
}
