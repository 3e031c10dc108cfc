// Outcome of a card reader recovery (a USB reset of the reader behind a card), in the order
// CardRecoveryHandler reports them.
package app.storage;

public enum WriterState {
    RESET,
    BUSY,
    UNAVAILABLE,
    CHANGED,
    REFUSED,
    FAILED
}
