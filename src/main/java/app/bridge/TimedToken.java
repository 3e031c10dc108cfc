// An opened clip source of the media socket (RangeSessionManager): the store's transfer id and the
// clip's total size in bytes, which RangeSessionManager reads as timestampMs.
package app.bridge;

public final class TimedToken {
    public final String transfer;
    public final long timestampMs;

    public TimedToken(String transfer, long timestampMs) {
        this.transfer = transfer;
        this.timestampMs = timestampMs;
    }
}
