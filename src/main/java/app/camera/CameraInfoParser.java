/*
 * Reads a text dump of per-camera static information and turns the camera whose position name is
 * "avm" into a CameraConfig. parseStaticInfo walks the dump line by line, remembers the id from
 * the latest header line, and parses the line after each key line with parseIntList. Position
 * names and resolutions go into two maps keyed by camera id. Only the chosen camera's resolution
 * is checked, with defaultResolution as the fallback.
 */
package app.camera;

import app.functions.Intrinsics;
import app.strike.Groups;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.text.Match;
import app.text.Numbers2;
import app.text.Pattern;
import app.text.Strings;
import app.vehicle.StrikeMapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CameraInfoParser {

    /**
     * Group 1 takes the digits after the last slash of the device token, because the greedy \S+
     * backtracks only as far as it must; a token such as a/b/3 gives id 3.
     */
    public static final Pattern cameraInfoPattern = new Pattern("Camera HAL device \\S+/(\\d+) \\(.*\\) static information");

    public static final List<Integer> defaultResolution = ListBuilder.listOf(LensDefaults.FALLBACK.previewWidth, LensDefaults.FALLBACK.previewHeight);

    public static final CameraConfig parseStaticInfo(String dump) {
        Map<Integer, String> positionNames = new HashMap<>();
        Map<Integer, List<Integer>> resolutions = new HashMap<>();
        List<String> lines = Strings.lines(dump);
        Integer currentCamera = null;
        int i = 0;
        for (String line : lines) {
            // After this step i is the index of the following line, so getOrNull(lines, i) reads
            // the value line.
            i++;
            Match cameraInfoMatch = cameraInfoPattern.match(line);
            if (cameraInfoMatch != null) {
                currentCamera = Integer.parseInt((String) ((Groups) cameraInfoMatch.groupValues()).get(1));
            } else if (currentCamera != null) {
                // the value of a property is printed on the line after its key
                if (Strings.contains(line, "com.byd.camera.staticInfo.PositionName", false)) {
                    String nextLine = (String) Joiner.getOrNull(lines, i);
                    List<Integer> nameInts = parseIntList(nextLine);
                    // Each parsed integer is turned into text by StrikeMapper and the pieces are
                    // joined with an empty separator, so the name is later compared as one string.
                    positionNames.put(currentCamera, Joiner.joinToString(nameInts, "", null, null, new StrikeMapper(16), 30));
                }
                if (Strings.contains(line, "com.byd.camera.staticInfo.Resolution", false)) {
                    resolutions.put(currentCamera, parseIntList((String) Joiner.getOrNull(lines, i)));
                }
            }
        }
        Iterator<Map.Entry<Integer, String>> it = positionNames.entrySet().iterator();
        Map.Entry<Integer, String> next = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry<Integer, String> next2 = it.next();
            // Takes the first entry named "avm" in HashMap order, which is unspecified, so with
            // several such cameras any one of them may be chosen.
            if (Intrinsics.areEqual(next2.getValue(), "avm")) {
                next = next2;
                break;
            }
        }
        Map.Entry<Integer, String> entry = next;
        if (entry != null) {
            Integer center = entry.getKey();
            if (center != null) {
                int centerId = center;
                List<Integer> res = resolutions.get(center);
                List<Integer> valid = null;
                if (res != null) {
                    // Exactly two values, each above zero, are required: [1920, 1080] is used as
                    // is, while [0, 720] or a single value gives defaultResolution.
                    if (res.size() == 2) {
                        boolean allPositive = true;
                        Iterator<Integer> it2 = res.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                if (((Number) it2.next()).intValue() <= 0) {
                                    allPositive = false;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (allPositive) {
                            valid = res;
                        }
                    }
                    if (valid == null) {
                        valid = defaultResolution;
                    }
                } else {
                    valid = defaultResolution;
                }
                return new CameraConfig(centerId, "pano_h", valid.get(0).intValue(), valid.get(1).intValue(), null, 0, null, null, false, 1234, null, false, 3568);
            }
            return null;
        }
        return null;
    }

    /**
     * Accepts text like "[12 34]" and returns [12, 34]; null is read as an empty string and gives
     * an empty list, and tokens that fail toIntOrNull, such as "x", are skipped rather than
     * failing the whole parse.
     */
    public static final ArrayList parseIntList(String raw) {
        // Trims both before and after stripping the brackets, so "  [ 5 6 ] " still yields 5 and
        // 6; the split uses a single space as delimiter.
        Iterable<String> parts = Strings.split(Strings.trim(Strings.removeSuffix(Strings.removePrefix(Strings.trim(raw != null ? raw : "").toString(), "["), "]")).toString(), new char[]{' '}, 0, 6);
        ArrayList result = new ArrayList();
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            Integer parsed = Numbers2.toIntOrNull((String) it.next());
            if (parsed != null) {
                result.add(parsed);
            }
        }
        return result;
    }
}
