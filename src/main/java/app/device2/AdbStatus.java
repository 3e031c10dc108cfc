// One reading of the ADB watch (WifiStrikeMonitor): the adb_enabled setting (null when unset) and whether the
// privileged shell's session is open.
package app.device2;

public final class AdbStatus {
    public final Integer code;
    public final boolean connected;

    public AdbStatus(Integer code, boolean connected) {
        this.code = code;
        this.connected = connected;
    }
}
