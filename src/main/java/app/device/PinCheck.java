/*
 * Declares two named result constants, OK and BAD_PIN, with no fields or methods.
 */
package app.device;

public enum PinCheck {
    OK,
    BAD_PIN,
}
