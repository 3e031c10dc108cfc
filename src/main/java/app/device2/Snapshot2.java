/*
 * Mutable holder for three long values, with no behaviour of its own.
 */
package app.device2;

public final class Snapshot2 {
    public long first;
    public long second;
    public long third;
}
