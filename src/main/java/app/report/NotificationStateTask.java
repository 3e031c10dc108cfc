/*
 * Runs one shell read through the runner Mapper and turns the output into a short status string,
 * with stderr sent to /dev/null so only file contents come back. Mode 0 reads the notification
 * events switch, and any other mode hands the refused-camera file and the build fingerprint to
 * CameraProbes.
 */
package app.report;

import android.os.Build;

import app.call.Mapper;
import app.call.Supplier;
import app.lang.Pair;
import app.device2.Paths;
import app.functions.Intrinsics;
import app.text.Strings;

public final class NotificationStateTask implements Supplier {
    public final int mode;
    public final Mapper runner;

    public NotificationStateTask(Mapper mapper, int i) {
        this.mode = i;
        this.runner = mapper;
    }

    @Override // app.call.Supplier
    public final Object get() {
        Pair result;
        switch (this.mode) {
            case 0:
                String str = (String) this.runner.apply2("cat '" + Paths.stateDir + "/notification-events.enabled' 2>/dev/null");
                String obj = str == null ? null : Strings.trim(str).toString();
                // The output is trimmed first. "0" and "1" map to off and on, while null output or
                // any other text means not set.
                if (Intrinsics.areEqual(obj, "0")) {
                    return "off";
                }
                if (Intrinsics.areEqual(obj, "1")) {
                    return "on";
                }
                return "not set";
            default:
                String str3 = (String) this.runner.apply2("cat '" + CameraProbes.refusedFilePath + "' 2>/dev/null");
                String str4 = Build.FINGERPRINT;
                if (str4 == null) {
                    str4 = "";
                }
                result = CameraProbes.refusedCamera(str3, str4);
                return (String) result.second;
        }
    }
}
