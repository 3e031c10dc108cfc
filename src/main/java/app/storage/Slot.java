/*
 * Numbered slot holding the latest CardCheck, volatile so a value set by one thread is seen by
 * others.
 */
package app.storage;

public final class Slot {

    public final int index;
    public volatile CardCheck cached;

    public Slot(int index) {
        this.index = index;
    }
}
