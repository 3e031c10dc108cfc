// A clip open or read that failed; reason is the protocol's error code ("not-found", "busy", ...).
package app.bridge;

public final class ErrorResult implements ReadResult, OpenResult {
    public final String reason;

    public ErrorResult(String reason) {
        this.reason = reason;
    }
}
