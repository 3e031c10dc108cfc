package app.vehicle;

/** The browser access code as the gate keeps it: code is its digest, key signs the session tokens. */
public final class SessionEntry {
    public final Object code;
    public final Object key;

    public SessionEntry(Object code, Object key) {
        this.code = code;
        this.key = key;
    }
}
