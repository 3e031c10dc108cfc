/*
 * Three Wi-Fi callbacks behind one Function0, picked by kind. Kind 0 reads the WifiManager state,
 * kind 1 tries to switch Wi-Fi on, and any other kind returns AppContext.wifiState for the same
 * manager. The manager may be null, in which case kinds 0 and 1 return null or false instead of
 * failing.
 */
package app.device2;

import android.net.wifi.WifiManager;

import app.call.Function0;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class WifiToggle implements Function0 {
    public final int kind;
    public final WifiManager wifiManager;

    public WifiToggle(WifiManager wifiManager, int i) {
        this.kind = i;
        this.wifiManager = wifiManager;
    }

    @Override
    public final Object invoke() {
        boolean z;
        switch (this.kind) {
            case 0:
                WifiManager wifiManager = this.wifiManager;
                if (wifiManager != null) {
                    try {
                        // Null when there is no manager or reading the state throws a
                        // SecurityException.
                        return Integer.valueOf(wifiManager.getWifiState());
                    } catch (SecurityException unused) {
                    }
                }
                return null;
            case 1:
                Process processStart = null;
                // Only the shell user (uid 2000) can use "svc wifi".
                if (android.os.Process.myUid() != 2000) {
                    // Other users go through WifiManager.setWifiEnabled and return its answer; a
                    // missing manager or a SecurityException gives false.
                    WifiManager wifiManager2 = this.wifiManager;
                    if (wifiManager2 != null) {
                        try {
                            z = wifiManager2.setWifiEnabled(true);
                        } catch (SecurityException unused2) {
                            z = false;
                        }
                        return Boolean.valueOf(z);
                    }
                    z = false;
                    return Boolean.valueOf(z);
                }
                try {
                    try {
                        // timeout sends SIGKILL to svc after 3 s, and the wait below allows 4 s,
                        // so the child is normally gone before the wait ends; all output goes to
                        // /dev/null.
                        processStart = new ProcessBuilder("timeout", "-s", "KILL", "3", "svc", "wifi", "enable").redirectOutput(new File("/dev/null")).redirectError(new File("/dev/null")).start();
                        // exitValue is read only after waitFor returned true, since it throws
                        // while the process still runs; a true result needs both completion and
                        // exit code 0.
                        boolean zWaitFor = processStart.waitFor(4L, TimeUnit.SECONDS) && processStart.exitValue() == 0;
                        // Every exit path kills a process that is still alive, so no shell child
                        // outlives the call.
                        if (processStart.isAlive()) {
                            processStart.destroyForcibly();
                        }
                        return Boolean.valueOf(zWaitFor);
                    } catch (IOException unused3) {
                        if (processStart != null && processStart.isAlive()) {
                            processStart.destroyForcibly();
                        }
                        return Boolean.FALSE;
                    } catch (InterruptedException unused4) {
                        // Restores the interrupt flag that catching InterruptedException cleared.
                        Thread.currentThread().interrupt();
                        if (processStart != null && processStart.isAlive()) {
                            processStart.destroyForcibly();
                        }
                        return Boolean.FALSE;
                    }
                } catch (Throwable th) {
                    if (processStart != null && processStart.isAlive()) {
                        processStart.destroyForcibly();
                    }
                    throw th;
                }
            default:
                return AppContext.wifiState(this.wifiManager);
        }
    }
}
