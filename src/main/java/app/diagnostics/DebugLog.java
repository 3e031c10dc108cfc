// The boot-recovery job's debug lines, kept in the app log; R8 moved the property reader of the
// "key=value" debug lines here too.
package app.diagnostics;

import app.device.AppLog;

public final class DebugLog {
    public static final DebugLog INSTANCE = new DebugLog();

    private DebugLog() {
    }

    /** A system property's value for a "key=value" debug line; empty when it is not set. */
    public static String sanitize(String key) {
        String value = e0.f0_2.j(key);
        return value == null ? "" : value;
    }

    public final void log(String message) {
        AppLog.debug("BootRecovery", message);
    }
}
