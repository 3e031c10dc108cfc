/*
 * Holds the patterns and fixed names used to read camera diagnostics, and two parsers.
 * `refusedCamera` turns the saved refused-camera file into a labelled report line. `serviceStatus`
 * finds a "Service <name>:" line in a dump and reads its found or not found state.
 */
package app.report;

import app.concat.Joins;
import app.lang.Pair;
import app.device2.Paths;
import app.functions.Intrinsics;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.SetBuilder;
import app.text.Numbers2;
import app.text.Pattern2;
import app.text.StringUtils;
import app.text.Strings;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class CameraProbes {
    public static final Set namedCameraSources = SetBuilder.setOf(new String[]{"OEM named camera", "BYD camera names"});

    public static final Set unnamedSourceMarkers = SetBuilder.setOf(new String[]{"DiLink 100 model", "no named source"});

    public static final Pattern2 sharkPattern = new Pattern2("shark|dmo", 0);

    public static final Set rawOutcomes = SetBuilder.setOf(new String[]{"raw worked", "refused"});

    /**
     * Group 1 is the numeric camera id after the last slash of the HAL device name.
     */
    public static final Pattern2 halInfoPattern = new Pattern2("Camera HAL device \\S+/(\\d+) \\(.*\\) static information");

    public static final List positionFields = ListBuilder.listOf(new String[]{"PositionName", "PositionMainName", "Resolution", "SuperFrameOrder"});

    /**
     * Group 1 is the pid and group 2 is the process name between the >>> and <<< markers.
     */
    public static final Pattern2 anrTracePattern = new Pattern2("pid: (\\d+), tid: \\d+, name: .*>>> (\\S+) <<<");

    public static final Pattern2 cameraServicePattern = new Pattern2("camera|bmm|evs|ais|avm|qcarcam|avc|cdr|dvr", 0);

    /**
     * Group 1 is the service name in a "[init.svc.NAME]: [running]" property line.
     */
    public static final Pattern2 initServicePattern = new Pattern2("\\[init\\.svc\\.([\\w.@-]+)]: \\[running]");

    public static final Pattern2 clientPackagePattern = new Pattern2("Client Package Name: ([\\w.]+)");

    /**
     * The refused-camera file sits under the app's base directory.
     */
    public static final String refusedFilePath = Joins.joinPath(Paths.baseDir, "/camera-refused");

    /**
     * Reads the saved refused-camera file: the firmware on the first line, the camera id on the
     * second, optionally followed by two more lines where the fourth is a known outcome.
     */
    public static final Pair refusedCamera(String savedText, String firmware) {
        Integer cameraId;
        if (savedText != null && !Strings.isBlank(savedText)) {
            // Carriage returns, alone or before a line feed, become single line breaks before the lines are counted.
            List lines = Strings.lines(Strings.replace(savedText.replace("\r\n", "\n"), '\r', '\n'));
            boolean readable = false;
            // The camera id comes from the second line, and a missing or non-numeric line gives
            // null.
            String cameraLine = (String) Joiner.getOrNull(lines, 1);
            if (cameraLine != null) {
                cameraId = Numbers2.toIntOrNull(cameraLine);
            } else {
                cameraId = null;
            }
            int size = lines.size();
            // Only two layouts are read: exactly two lines, or four lines where the third is
            // non-empty and the fourth is in rawOutcomes. For example, "A1\n5" with firmware "A1"
            // gives "camera 5 refused its preview; saved on this firmware: yes".
            if (size == 2 || (size == 4 && ((CharSequence) lines.get(2)).length() > 0 && rawOutcomes.contains(lines.get(3)))) {
                readable = true;
            }
            if (readable && ((CharSequence) lines.get(0)).length() != 0 && cameraId != null) {
                return new Pair("Refused camera", "camera " + cameraId + " refused its preview; saved on this firmware: " + (Intrinsics.areEqual(lines.get(0), firmware) ? "yes" : "no"));
            }
            // Three lines, an empty first line or a non-numeric id all end up here.
            return new Pair("Refused camera", "a saved file Strike does not read");
        }
        return new Pair("Refused camera", "none");
    }

    public static final Boolean serviceStatus(String dump, String service) {
        Object match;
        Intrinsics.checkNotNullParameter(service, "service");
        Iterator it = Strings.lineSequence(dump).iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            // Each line is trimmed before the prefix test, so indented dump lines still match.
            match = TrimFunction.trimmer.apply2(it.next());
            if (StringUtils.startsWith((String) match, "Service " + service + ":", false)) {
                break;
            }
        }
        String line = (String) match;
        if (line == null) {
            return null;
        }
        // Only the text after the last colon counts. For example, "Service media.camera: not
        // found" gives FALSE, and any other word gives null.
        String status = Strings.trim(Strings.substringAfterLast(line, ':', line)).toString();
        if (Intrinsics.areEqual(status, "found")) {
            return Boolean.TRUE;
        }
        if (Intrinsics.areEqual(status, "not found")) {
            return Boolean.FALSE;
        }
        return null;
    }
}
