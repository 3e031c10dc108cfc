package app.strike2;

/**
 * Stream conditions. Code that indexes these by ordinal depends on this declaration order.
 */
public enum StreamState {
    EMPTY,
    BLOCKED,
    STALLED,
    FAILED;

    StreamState() {
    }
}
