/*
 * Holds a key, a value, an enabled flag and a q0.l_2 source, all final fields assigned once by the
 * constructor.
 */
package app.vehicle;

public final class SignalRecord {
    public final String key;
    public final String value;
    public final boolean enabled;
    public final q0.l_2 source;


    public SignalRecord(String key, String value, boolean enabled, q0.l_2 source) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
        this.source = source;
    }
}
