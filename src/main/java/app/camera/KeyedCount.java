/*
 * A mutable count plus the key it was last updated with.
 */
package app.camera;

public final class KeyedCount {
    public long count;
    public String key;
}
