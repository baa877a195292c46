// Stand-in for the platform: an open transaction; the in-memory store keeps each write at once, so closing commits what was written.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
        // every write already stands in the store
    }
}
