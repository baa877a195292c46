// Stand-in for the platform: a transaction over the store; closing it commits, unless it was marked for rollback.
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class TXHandle implements AutoCloseable {

    private final Map<String, List<DynamicObject>> before = Store.snapshot();
    private boolean rollback;
    private boolean done;

    public void commit() {
        this.done = true;
    }

    public void markRollback() {
        this.rollback = true;
    }

    /** A rollback puts the store back as it was when the transaction began. */
    @Override
    public void close() {
        if (!this.done && this.rollback) {
            Store.restore(this.before);
        }
        this.done = true;
    }
}
