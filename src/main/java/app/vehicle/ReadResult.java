/*
 * Immutable outcome of a car-adapter read. It holds the battery percent and range when parseReply
 * succeeds, and otherwise an error message.
 */
package app.vehicle;

public final class ReadResult {
    public final Double battery;
    public final Integer range;
    public final String error;


    public ReadResult(Double battery, Integer range, String error) {
        this.battery = battery;
        this.range = range;
        this.error = error;
    }
}
