// Stand-in for the platform: database access; ids come from the store's counter.
package kd.bos.db;

import kd.bos.standin.Store;

public final class DB {

    private DB() {
    }

    public static long[] genGlobalLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
