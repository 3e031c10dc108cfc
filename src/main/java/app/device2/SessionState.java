package app.device2;

/**
 * The declaration order is the ordinal order, so any code that compares ordinals depends on it.
 */
public enum SessionState {
    IDLE,
    ENTERING,
    REQUESTING,
    AWAITING,
    HOLDING,
    REASKING,
    STOPPING
}
