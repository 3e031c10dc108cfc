// The global settings: one JSON object in Paths.configFile, read directly by the app and the daemon, and written
// through the privileged shell (the file sits in the shell user's directory).
package app.device;

import app.device2.Paths;
import app.device2.ShellExecutor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;

public final class SettingsStore {
    public static final SettingsStore INSTANCE = new SettingsStore();
    private static final Object LOCK = new Object();

    private SettingsStore() {
    }

    // The whole object; a missing or unreadable file reads as no settings.
    public static JSONObject load() {
        File file = new File(Paths.configFile);
        try {
            if (file.isFile()) {
                return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            AppLog.warn("Settings", "could not read the settings: " + e.getMessage(), null);
        }
        return new JSONObject();
    }

    public static String getString(String key, String defaultValue) {
        return load().optString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return load().optBoolean(key, defaultValue);
    }

    /**
     * Sets one key and writes the file back through the shell, replacing it in one move. With ifUnset a key that
     * is already set keeps its value. False when the shell could not write it.
     */
    public static boolean write(ShellExecutor shell, String key, Object value, boolean ifUnset) {
        synchronized (LOCK) {
            JSONObject settings = load();
            if (ifUnset && settings.has(key)) {
                return true;
            }
            try {
                settings.put(key, value);
            } catch (Exception e) {
                return false;
            }
            String dir = new File(Paths.configFile).getParent();
            String tmp = Paths.configFile + ".tmp";
            String command = "mkdir -p " + quote(dir) + " && printf '%s' " + quote(settings.toString()) + " > " + quote(tmp)
                    + " && chmod 644 " + quote(tmp) + " && mv -f " + quote(tmp) + " " + quote(Paths.configFile);
            Integer exitCode = shell.runForExitCode(command, false);
            return exitCode != null && exitCode.intValue() == 0;
        }
    }

    private static String quote(String text) {
        return "'" + text.replace("'", "'\\''") + "'";
    }
}
