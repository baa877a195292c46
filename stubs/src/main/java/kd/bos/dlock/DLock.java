// Stand-in for the platform: a distributed lock, kept in this process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DLock {

    private static final Map<String, DLockInfo> HELD = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Who holds the lock; null when it is free. */
    public static DLockInfo getLockInfo(String key) {
        return HELD.get(key);
    }

    public boolean tryLock() {
        return HELD.putIfAbsent(this.key, new DLockInfo(this.key, Thread.currentThread().getName())) == null;
    }

    public void unlock() {
        HELD.remove(this.key);
    }
}
