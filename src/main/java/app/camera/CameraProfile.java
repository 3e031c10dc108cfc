// The camera profiles the settings offer ("camera.profile"): automatic choice, the rear camera
// alone, or the BYD Shark 6 lens set; each with its wire name and its label.
package app.camera;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum CameraProfile {
    AUTO("auto", "Automatic"),
    REAR("rear", "Rear camera"),
    SHARK6("shark6", "BYD Shark 6");

    public static final Companion companion = new Companion();
    private static final List entries = Collections.unmodifiableList(Arrays.asList(values()));

    public final String id;
    public final String label;

    CameraProfile(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public static List<CameraProfile> getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.id;
    }

    public final String getLabel() {
        return this.label;
    }

    // The enum's companion object; it holds nothing the app reads.
    public static final class Companion {
    }
}
