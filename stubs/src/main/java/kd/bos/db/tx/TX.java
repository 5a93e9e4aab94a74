/* Stand-in for the host platform's transactions: the store has none, so a handle only records a rollback mark. */
package kd.bos.db.tx;

public class TX {

    private TX() {
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
