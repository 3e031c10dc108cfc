/*
 * Holds a fetched value and a flag that the report exposes as "pending".
 */
package app.report;

public final class PendingValue {
    public final Object value;
    public final boolean pending;

    public PendingValue(Object value, boolean pending) {
        this.value = value;
        this.pending = pending;
    }

}
