/*
 * Supplies two distinct monitor objects for synchronized blocks, and each instance gets its own
 * pair, fixed at construction.
 */
package app.callbacks;

public class LockHolder {

    private final Object readLock = new Object();
    private final Object writeLock = new Object();

    public Object getReadLock() {
        return readLock;
    }

    public Object getWriteLock() {
        return writeLock;
    }

}
