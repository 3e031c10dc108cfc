/*
 * Declares four named result constants with no fields or methods; their ordinals follow
 * declaration order.
 */
package app.device;

public enum PinAttempt {
    OK,
    WRONG,
    LOCKED,
    UNSET,
}
