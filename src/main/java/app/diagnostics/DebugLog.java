// The boot-recovery job's debug lines, kept in the app log.
package app.diagnostics;

import app.device.AppLog;

public final class DebugLog {
    public static final DebugLog INSTANCE = new DebugLog();

    private DebugLog() {
    }

    public final void log(String message) {
        AppLog.debug("BootRecovery", message);
    }
}
