/*
 * Takes a snapshot of ADB-related device state on each checkAdb call and logs what changed since
 * the previous snapshot. It also runs shell diagnostics after the port comes back from a closed
 * period. Snapshots are compared with the volatile lastState, which is replaced only when the new
 * one differs. offSince records when the port was first seen closed and is cleared when the
 * diagnostics run. The returned flag tells the caller that the port has just reopened while the
 * shell is idle.
 */
package app.device2;

import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.brarobex.StrikeApp;

import app.device.AppLog;
import app.strike.StrikeUtilsKt;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class AdbWatcher {
    public final StrikeApp app;
    public final ShellExecutor shell;
    public volatile AdbState lastState;
    /**
     * Wall-clock milliseconds of the first check that found the port closed; null while no closed
     * period is pending.
     */
    public Long offSince;

    public AdbWatcher(StrikeApp app, ShellExecutor shell) {
        this.app = app;
        this.shell = shell;
    }

    public final boolean checkAdb(boolean recorder, Boolean car) {
        StrikeApp strikeApp = this.app;
        ContentResolver cr = strikeApp.getContentResolver();
        // A setting missing from Settings.Global reads as -1 and is stored as null, so a missing
        // key stays distinct from a real value in the snapshot and the logs.
        int rawAdb = Settings.Global.getInt(cr, "adb_enabled", -1);
        Integer debugging = rawAdb == -1 ? null : Integer.valueOf(rawAdb);
        String service = StrikeUtilsKt.getSystemProperty("init.svc.adbd");
        int rawWireless = Settings.Global.getInt(cr, "adb_wifi_enabled", -1);
        Integer wireless = rawWireless == -1 ? null : Integer.valueOf(rawWireless);
        boolean portOpen;
        // The ADB port counts as open when a local connection to it succeeds
        try (Socket socket = new Socket()) {
            // The 300 ms timeout bounds how long a closed or unresponsive port can stall each
            // check.
            socket.connect(new InetSocketAddress("127.0.0.1", 5555), 300);
            portOpen = true;
        } catch (IOException e) {
            portOpen = false;
        }
        ConnectivityManager cmWifi = strikeApp.getSystemService(ConnectivityManager.class);
        boolean wifi = false;
        if (cmWifi != null) {
            try {
                Network[] networks = cmWifi.getAllNetworks();
                for (Network network : networks) {
                    NetworkCapabilities networkCapabilities = cmWifi.getNetworkCapabilities(network);
                    // Transport type 1 is Wi-Fi; a SecurityException while listing networks leaves
                    // wifi false rather than failing the whole check.
                    if (networkCapabilities != null && networkCapabilities.hasTransport(1)) {
                        wifi = true;
                        break;
                    }
                }
            } catch (SecurityException e2) {
            }
        }
        AdbState state = new AdbState(debugging, service, wireless, portOpen, wifi, recorder, car);
        AdbState last = this.lastState;
        // This is computed from the previous snapshot before lastState is replaced below. It is
        // true only for a closed-to-open port transition while the shell is neither busy nor
        // paused, and it is always false on the very first check.
        boolean justCameBack = last != null && !last.portOpen && portOpen && !this.shell.isBusy() && !this.shell.isPaused();
        if (!state.equals(last)) {
            // The log call gets true as its third argument when the port or the recorder went from
            // up to down, or whenever the port is closed now.
            boolean wentDown = last != null && ((last.portOpen && !portOpen) || (last.recorder && !recorder));
            String reason;
            if (last == null) {
                // With no previous snapshot there is nothing to diff, so the full description is
                // logged.
                reason = "first look: " + state.describe();
            } else {
                ArrayList<String> changes = new ArrayList<>();
                if (!r0.h_2.a(last.debugging, debugging)) {
                    changes.add("USB debugging " + last.debugging + " -> " + debugging);
                }
                if (!r0.h_2.a(last.service, service)) {
                    changes.add("ADB service " + last.service + " -> " + service);
                }
                if (!r0.h_2.a(last.wireless, wireless)) {
                    changes.add("wireless debugging " + last.wireless + " -> " + wireless);
                }
                if (last.portOpen != portOpen) {
                    changes.add(portOpen ? "ADB port opened" : "ADB port closed");
                }
                if (last.wifi != wifi) {
                    changes.add(wifi ? "Wi-Fi connected" : "Wi-Fi lost");
                }
                if (last.recorder != recorder) {
                    changes.add(recorder ? "recorder answering" : "recorder stopped answering");
                }
                if (!r0.h_2.a(last.carOn, car)) {
                    changes.add("car " + last.carOn + " -> " + car);
                }
                // Example: if the port closed and Wi-Fi dropped, reason reads "ADB port closed,
                // Wi-Fi lost (now ...)" with the current description appended.
                reason = e0.m_2.T(changes, ", ", null, null, null, 62) + " (now " + state.describe() + ")";
            }
            AppLog.logTagged("AdbWatch", reason, wentDown || !portOpen);
            this.lastState = state;
        }
        // Set only when not already set, so a long closed period keeps the time of its first
        // closed check.
        if (!portOpen && this.offSince == null) {
            this.offSince = Long.valueOf(System.currentTimeMillis());
        }
        if (portOpen) {
            Long wentOffAt = this.offSince;
            boolean busy = this.shell.isBusy();
            // Diagnostics run only on an open-port check while the shell reports busy; otherwise
            // offSince stays set and a later check may still trigger them.
            if (wentOffAt != null && busy) {
                Long offAtValue = this.offSince;
                if (offAtValue == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                long offAt = offAtValue.longValue();
                // Cleared before the shell commands run, so the diagnostics run once per closed
                // period.
                this.offSince = null;
                String settings = Notifications.normalizeMessage(this.shell.runShell("dumpsys settings 2>/dev/null | grep -E 'name:(adb_enabled|adb_wifi_enabled|development_settings_enabled) ' | head -n 12"));
                AppLog.logTagged("AdbWatch", "ADB settings as last written (pkg is the app that wrote them): " + (settings == null ? "unreadable" : settings), false);
                // The log window starts two minutes before the port was first seen closed. For
                // example, an offAt at 10:05:30 gives 10:03:30.000 on the same day, with ".000" as
                // literal text. Locale.US keeps the digits in a fixed form for logcat's -t
                // argument.
                String since = new SimpleDateFormat("MM-dd HH:mm:ss.000", Locale.US).format(new Date(offAt - 120000));
                String trace = this.shell.runShell("logcat -d -v threadtime -b main,system,events -t '" + since + "' 2>/dev/null | grep -i -E 'adbd|adb_enabled|adb_wifi|UsbDeviceManager|sys\\.usb\\.(config|state)|persist\\.sys\\.usb|development_settings|ctl\\.(stop|start).*adb|wiress' | head -n 150");
                if (trace == null || x0.l_2.N(trace)) {
                    AppLog.logTagged("AdbWatch", "No system log lines about ADB are left from when it went off (" + since + ")", false);
                } else {
                    AppLog.logTagged("AdbWatch", "System log about ADB since " + since + ":\n" + x0.l_2.o0(trace).toString(), false);
                }
            }
        }
        return justCameBack;
    }
}
