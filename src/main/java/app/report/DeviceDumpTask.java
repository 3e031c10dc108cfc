// One of the report's raw system dumps, chosen by kind: 0 the camera daemon's Wi-Fi trace, 1 the screens Android
// knows, 2 the daemon's storage trace, 3 the camera system (processes, services, HALs, cameras and crash logs). Each
// dump goes to its own file in the zip, and each (label, output) pair to outputs, where the later sections read it.
package app.report;

import app.device2.Paths;
import app.lang.Pair;
import app.strike.ListBuilder;

import java.util.List;

public final class DeviceDumpTask implements q0.a_2 {
    // The daemon's trace files; it keeps each to its last 192 KiB.
    public static final String WIFI_TRACE = Paths.baseDir + "/wifi-trace.log";
    public static final String STORAGE_TRACE = Paths.baseDir + "/storage-trace.log";

    public final ReportSection section;
    public final List outputs;
    public final int kind;

    public DeviceDumpTask(ReportSection section, List outputs, int kind) {
        this.section = section;
        this.outputs = outputs;
        this.kind = kind;
    }

    @Override
    public final Object a() {
        ReportSection section = this.section;
        switch (this.kind) {
            case 0:
                return ReportSection.runCommands(section, "Wi-Fi trace", "wifi-trace.txt",
                        ListBuilder.of(new Pair("Wi-Fi trace", DumpParsers.timedCommand(5, "cat '" + WIFI_TRACE + "'", ""))), this.outputs, 0);
            case 1:
                return ReportSection.runCommands(section, "Screens system", "screens-system.txt",
                        ListBuilder.of(new Pair("Screens", DumpParsers.timedCommand(5, "dumpsys display", " | grep -F 'DisplayDeviceInfo{'"))), this.outputs, 0);
            case 2:
                return ReportSection.runCommands(section, "Storage trace", "storage-trace.txt",
                        ListBuilder.of(new Pair("Storage trace", DumpParsers.timedCommand(5, "cat '" + STORAGE_TRACE + "'", ""))), this.outputs, 0);
            default:
                // "Camera services" is what the service manager answers for each camera service, then its
                // camera entries; a list cut short says so, since the health check reads a cut list differently.
                List commands = ListBuilder.of(
                        new Pair("Camera processes", "timeout -s KILL 3 ps -A -o PID,NAME 2>&1; true"),
                        new Pair("Camera properties", "timeout -s KILL 3 getprop 2>&1 | grep -F '[init.svc.'; true"),
                        new Pair("Camera services", "for s in bmmcameraserver media.camera; do timeout -s KILL 3 service check $s 2>&1; done; { timeout -s KILL 5 service list 2>&1; case $? in 124|137) echo 'service list: did not finish';; esac; } | grep -i -E 'camera|bmm|evs|did not finish'; true"),
                        new Pair("Camera HALs", "timeout -s KILL 5 lshal list 2>&1 | grep -i -E 'camera|evs'; true"),
                        new Pair("Android cameras", DumpParsers.timedCommand(8, "dumpsys media.camera", " | head -n 4000")),
                        new Pair("Active camera clients", DumpParsers.timedCommand(5, "dumpsys media.camera", " | grep -F 'Client Package Name'")),
                        new Pair("Crash buffer", "timeout -s KILL 5 logcat -d -b crash 2>&1 | tail -n 2000; true"),
                        new Pair("Camera log", "timeout -s KILL 10 logcat -d -v threadtime -b main,system 2>&1 | grep -i -E 'camera|bmm|evs|ais|avm|qcarcam|avc|cdr|dvr|>>> ' | tail -n 3000; true"));
                return ReportSection.runCommands(section, "Camera system", "camera-system.txt", commands, this.outputs, 0);
        }
    }
}
