// The live-view qualities a viewer can ask for, by wire name, with the bit rate the daemon's live
// encoder runs at for each.
package app.camera;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum Device {
    LOW("low", 750000),
    BALANCED("balanced", 1500000),
    HIGH("high", 3000000);

    public static final List all = Collections.unmodifiableList(Arrays.asList(values()));

    public final String label;
    public final int bitrate;

    Device(String label, int bitrate) {
        this.label = label;
        this.bitrate = bitrate;
    }
}
