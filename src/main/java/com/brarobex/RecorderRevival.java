// Starts the camera daemon again from the app: when the daemon does not answer on its command port, the
// launcher script (its watchdog shell, which runs the daemon with app_process from this app's APK as the
// shell user) is written through the shell and launched, unless the recorder was switched off.
package com.brarobex;

import app.core.CameraGuard;
import app.device.AppLog;
import app.device2.DaemonClient;
import app.device2.LabelList;
import app.device2.NavIcon;
import app.device2.Paths;
import app.device2.ShellExecutor;
import app.report.RecorderSession;

public final class RecorderRevival {
    public static final RecorderRevival instance = new RecorderRevival();
    // The class's companion, as the minifier merged it into CameraGuard.
    public static final CameraGuard cameraGuard = new CameraGuard(11);

    private final DaemonClient client = new DaemonClient();

    private RecorderRevival() {
    }

    // True when the daemon answers, or was launched; false when the shell could not launch it.
    public final boolean revive(StrikeApp app) {
        if (DaemonClient.isOk(DaemonClient.sendCommand(this.client, "status"))) {
            return true;
        }
        ShellExecutor shell = app.shell;
        String apk = app.getApplicationInfo().sourceDir;
        Integer written = shell.runForExitCode(writeCommand(launcherScript(apk)), false);
        if (written == null || written.intValue() != 0) {
            AppLog.warn("Recorder", "the recorder's launcher could not be written", null);
            return false;
        }
        // While its launcher loop lives, a daemon that does not answer yet is starting, and the loop runs it again
        // after any exit: killing it now would only cut that start short.
        Integer looping = shell.runForExitCode("kill -0 $(cat '" + LabelList.WATCHDOG_PID_PATH + "' 2>/dev/null) 2>/dev/null", false);
        if (looping != null && looping.intValue() == 0) {
            return true;
        }
        Integer started = shell.runForExitCode("[ -f '" + LabelList.SENTINEL_PATH + "' ] || { "
                + NavIcon.restartCommand(true, true) + "\n}", false);
        if (started == null || started.intValue() != 0) {
            AppLog.warn("Recorder", "the recorder could not be started", null);
            return false;
        }
        AppLog.info("Recorder", "the recorder was started again");
        return true;
    }

    // The watchdog shell: it names its installation, records its pid, and runs the daemon (process name
    // strike_cam) again after each exit until the sentinel file switches the recorder off.
    static String launcherScript(String apk) {
        return "INSTALLATION='" + apk + "'\n"
                + "echo $$ > '" + LabelList.WATCHDOG_PID_PATH + "'\n"
                + "while [ ! -f '" + LabelList.SENTINEL_PATH + "' ]; do\n"
                + "  CLASSPATH='" + apk + "' app_process /system/bin --nice-name=strike_cam com.brarobex.daemon.CameraDaemon >> '"
                + RecorderSession.LOG_PATH + "' 2>&1\n"
                + "  sleep 2\n"
                + "done\n";
    }

    private static String writeCommand(String script) {
        String path = LabelList.SCRIPT_PATH;
        return "mkdir -p '" + Paths.baseDir + "' && printf '%s' '" + script.replace("'", "'\\''") + "' > '" + path
                + ".tmp' && mv '" + path + ".tmp' '" + path + "'";
    }
}
