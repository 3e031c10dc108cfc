package app.ui;

/**
 * WARN is declared first, so it orders below BAD.
 */
public enum ChargeLevel {
    WARN,
    BAD
}
