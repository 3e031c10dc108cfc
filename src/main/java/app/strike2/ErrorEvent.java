package app.strike2;

/**
 * Connection event carrying a failure reason and a retryable flag.
 */
public final class ErrorEvent extends ConnectionBase {
    public final String reason;
    public final boolean retryable;

    public ErrorEvent(String reason, boolean retryable) {
        this.reason = reason;
        this.retryable = retryable;
    }
}
