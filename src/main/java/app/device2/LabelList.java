// Where the recorder's launch files live: the launcher script the watchdog shell runs (it names its installation as
// INSTALLATION='<id>'), the file whose presence stops launches, and the watchdog's pid file.
package app.device2;

public final class LabelList {
    public static final String rootDir = Paths.baseDir;
    public static final String SCRIPT_PATH = Paths.baseDir + "/strike_cam.sh";
    public static final String SENTINEL_PATH = Paths.baseDir + "/strike_cam.disabled";
    public static final String WATCHDOG_PID_PATH = Paths.baseDir + "/watchdog.pid";

    private LabelList() {
    }
}
