package app.strike2;

/**
 * Connection event carrying one key and its value as strings.
 */
public final class KeyValueEvent extends ConnectionBase {
    public final String key;
    public final String value;

    public KeyValueEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
