/*
 * Immutable pairing of a text sample with the timestamp that VehicleStatusCache uses to order
 * samples.
 */
package app.vehicle;

public final class TimestampedText {
    public final long timestamp;
    public final String text;

    public TimestampedText(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
