/* Stand-in for the host platform's transaction handle: records a rollback mark; closing does nothing else. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        // nothing to commit or roll back in the store
    }
}
