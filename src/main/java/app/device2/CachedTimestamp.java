/*
 * Mutable pair of a nullable epoch-millisecond value and an elapsed-millisecond reading.
 */
package app.device2;

public final class CachedTimestamp {

    public Long epochMillis;

    public long elapsedMillis;
}
