/*
 * Runnable that hands a stored key and boolean to a setter when it runs, so the call can be queued
 * or scheduled.
 */
package app.bridge;

import java.util.Objects;

import q0.p_2;

public final class ValueUpdateTask implements Runnable {
    public final p_2 setter;
    public final String key;
    public final boolean enabled;

    public ValueUpdateTask(p_2 setter, String key, boolean enabled) {
        this.setter = setter;
        this.key = key;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        String key = this.key;
        // A null key fails here, before the setter is called.
        Objects.requireNonNull(key);
        Boolean enabled = this.enabled;
        setter.c(key, enabled);
    }
}
