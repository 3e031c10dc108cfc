/*
 * Holds a mutable int count beside a final Object usable as a monitor.
 */
package app.storage;

public final class CountedLock {
    public int count;
    public final Object lock = new Object();
}
