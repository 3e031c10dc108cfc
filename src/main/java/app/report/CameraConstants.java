/*
 * Holds fixed lookup data for a camera report: device-node path prefixes with labels, library and
 * binary paths, service names, and pattern texts for reading probe output lines. It also has small
 * helpers that pick a usable map value and join lines of text. Everything is static, so the lists
 * and patterns are built once and shared by every caller.
 */
package app.report;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import app.lang.Pair;
import kotlin.collections.CollectionsKt;
import app.storage.StorageCallbacks;

public abstract class CameraConstants {
    /**
     * Each pair is a device-node path prefix and the short label that goes with it, listed as
     * video nodes, then media nodes, then sub-devices.
     */
    public static final List VIDEO_DEVICE_PATHS = CollectionsKt.listOf(new Pair[]{new Pair("/dev/video", "video"), new Pair("/dev/media", "media"), new Pair("/dev/v4l-subdev", "sub-device")});

    /**
     * Candidate locations of the AIS client library, first 64-bit and then 32-bit, each under
     * /vendor before /system, followed by the server binary.
     */
    public static final List<String> AIS_LIBRARY_PATHS = CollectionsKt.listOf(new String[]{"/vendor/lib64/libais_client.so", "/system/lib64/libais_client.so", "/vendor/lib/libais_client.so", "/system/lib/libais_client.so", "/vendor/bin/ais_server"});

    /**
     * Fully qualified names of the automotive EVS enumerator services to look for, two under the
     * hardware interface and one under the manager.
     */
    public static final List<String> EVS_SERVICE_NAMES = CollectionsKt.listOf(new String[]{"android.hardware.automotive.evs.IEvsEnumerator/default", "android.hardware.automotive.evs.IEvsEnumerator/hw/0", "android.automotive.evs.manager.IEvsEnumerator/default"});

    /**
     * The pattern text wants a whole line of an absolute path, then " present, qcarcam lines " and
     * a digit run; the digit group may be empty.
     */
    public static final x0.i_2 CAMERA_LINE_PATTERN = new x0.i_2("^(/\\S+) present, qcarcam lines (\\d*)$");

    /**
     * The pattern text wants a whole line of "Service ", one non-space name, then ": found".
     */
    public static final x0.i_2 SERVICE_FOUND_PATTERN = new x0.i_2("^Service (\\S+): found$");

    /** Matches "Number of camera devices: N". */
    public static final x0.i_2 CAMERA_COUNT_PATTERN = new x0.i_2("Number of camera devices: (\\d+)");

    /** A device node's access line: its path and r, w, rw or none. */
    public static final x0.i_2 ACCESS_PATTERN = new x0.i_2("^access (/dev/\\S+) (r|w|rw|none)$");
    public static final x0.i_2 EMPTY_PATTERN = new x0.i_2("");
    /**
     * The pattern text takes one of two flag names with =true or =false, bounded as whole words so
     * longer names don't match.
     */
    public static final x0.i_2 AVM_FLAG_PATTERN = new x0.i_2("\\b(AVMCamera|BmmCameraInfo)=(true|false)\\b");

    /** The trimmed value under name, or null when it is missing or blank. */
    public static final String nonBlankValue(LinkedHashMap<String, String> map, String name) {
        String value = map.get(name);
        if (value != null) {
            String trimmed = x0.l_2.n0(value).toString();
            // A value that comes out with no characters is treated like a missing key, so callers
            // get null in both cases.
            if (trimmed != null && trimmed.length() != 0) {
                return trimmed;
            }
        }
        return null;
    }

    public static final String formatSeconds(double value) {
        return String.format(Locale.US, "", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
    }

    public static final String joinLines(List<String> list) {
        // An empty list gets a fixed text instead of an empty join; otherwise entries go to the
        // join with a newline separator.
        if (list.isEmpty()) {
            return "each under " + formatSeconds(0.5d);
        }
        return e0.m_2.T(list, "\n", null, null, new StorageCallbacks(12), 30);
    }
}
