// File locations shared by the app and the camera daemon. The daemon runs as the shell user, so its files live in
// the shell's directory, which the app can read but writes only through the shell.
package app.device2;

public final class Paths {
    // strike.baseDir points it elsewhere (the tests and the start program use a folder under target/).
    public static final String baseDir = System.getProperty("strike.baseDir", "/data/local/tmp/strike");
    // The device's storage mounts (/storage: emulated/<user>, each user's own storage, and <uuid>, a card's volume);
    // strike.storageDir points it at the storage stand-in's folder in the tests and the start program.
    public static final String storageDir = System.getProperty("strike.storageDir", "/storage");
    public static final String configFile = baseDir + "/settings.json";
    public static final String stateDir = baseDir + "/state";
    public static final String lockDir = baseDir + "/locks";
    public static final String tempDir = baseDir + "/tmp";
    public static final String driveLogs = baseDir + "/drive-logs";
    // The PIN record; deleting it over ADB clears a forgotten PIN.
    public static final String resetPath = baseDir + "/pin.json";
    // Settings file of the releases before settings.json.
    public static final String legacyPath = baseDir + "/strike.conf";
    // With the marker the state test passes; the blocker keeps the daemon from using the state directory.
    public static final String markerFile = stateDir + "/ready";
    public static final String blockerFile = stateDir + "/blocked";
    // The car's camera app, which holds the cameras while the car shows its own view.
    public static final String cameraPackage = "com.byd.avc";

    private Paths() {
    }
}
