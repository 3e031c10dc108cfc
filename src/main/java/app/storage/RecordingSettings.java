// The recording settings the dashboard offers: each key with its default and allowed values (the
// values the recorder and its load score know).
package app.storage;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RecordingSettings {
    public static final Map options = new LinkedHashMap();

    static {
        options.put("recording.mode", new OptionSet("continuous", Arrays.asList("continuous", "driving", "off")));
        options.put("recording.resolution", new OptionSet("full", Arrays.asList("full", "reduced")));
        options.put("recording.quality", new OptionSet("standard", Arrays.asList("economy", "standard", "high", "premium", "max")));
        options.put("recording.codec", new OptionSet("h265", Arrays.asList("h264", "h265")));
        options.put("recording.frameRateFps", new OptionSet("30", Arrays.asList("10", "15", "20", "25", "30")));
        options.put("recording.lens", new OptionSet("none", Arrays.asList("none", "light", "medium", "strong")));
        options.put("recording.clipLengthMinutes", new OptionSet("3", Arrays.asList("1", "3", "5")));
        options.put("storage.location", new OptionSet("internal", Arrays.asList("internal", "sd", "usb")));
    }

    public static String defaultValue(String key) {
        return ((OptionSet) options.get(key)).defaultValue;
    }
}
