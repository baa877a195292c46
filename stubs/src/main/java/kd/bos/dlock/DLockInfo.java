// Stand-in for the platform: who holds a distributed lock, and since when.
package kd.bos.dlock;

import java.util.Date;

public class DLockInfo {

    private final String key;
    private final String owner;
    private final Date lockTime = new Date();

    DLockInfo(String key, String owner) {
        this.key = key;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return this.key + " held by " + this.owner + " since " + this.lockTime;
    }
}
