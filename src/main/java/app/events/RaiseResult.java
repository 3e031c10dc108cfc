/*
 * Outcome of RedScreen.raiseLayer: the created layer and whether its transaction was accepted.
 */
package app.events;

public final class RaiseResult {
    public final boolean allowed;
    public final Object value;

    public RaiseResult(Object value, boolean allowed) {
        this.value = value;
        this.allowed = allowed;
    }
}
