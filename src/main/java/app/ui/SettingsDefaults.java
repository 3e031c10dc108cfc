/*
 * Holds the four toggle settings and two helpers. runGuideMigration decides whether the first-run
 * guide is due and records the answer, and toServiceState maps a service status string to a
 * ServiceState. Each ToggleOption carries a key, the endpoint it is saved through, value/label
 * pairs in display order and an error message. allSettings lists the recording options first, then
 * the surveillance ones.
 */
package app.ui;

import android.content.SharedPreferences;

import java.io.File;
import java.util.List;

import app.device2.Paths;
import app.functions.Intrinsics;
import app.net.ApiHandler;
import app.strike.ListBuilder;

import app.lang.Pair;

public abstract class SettingsDefaults {
    /**
     * Both recording options post to the same endpoint and share one error text. The surveillance
     * pair does the same with its own endpoint.
     */
    public static final ToggleOption recordingModeSetting = new ToggleOption(
            "recording.mode",
            "/api/recording/settings",
            ListBuilder.listOf(
                    new Pair("continuous", "Continuous"),
                    new Pair("driving", "Driving only"),
                    new Pair("off", "Off")),
            "Could not confirm recording settings");

    public static final ToggleOption recordingAudioSetting = new ToggleOption(
            "recording.audio",
            "/api/recording/settings",
            ListBuilder.listOf(
                    new Pair("true", "On"),
                    new Pair("false", "Off")),
            "Could not confirm recording settings");

    public static final ToggleOption surveillanceEnabledSetting = new ToggleOption(
            "surveillance.enabled",
            "/api/surveillance/settings",
            ListBuilder.listOf(
                    new Pair("true", "On"),
                    new Pair("false", "Off")),
            "Could not confirm surveillance settings");

    public static final ToggleOption surveillanceModeSetting = new ToggleOption(
            "surveillance.mode",
            "/api/surveillance/settings",
            ListBuilder.listOf(
                    new Pair("smart", "Smart"),
                    new Pair("continuous", "Continuous")),
            "Could not confirm surveillance settings");

    public static final List allSettings = ListBuilder.listOf(
            recordingModeSetting,
            recordingAudioSetting,
            surveillanceEnabledSetting,
            surveillanceModeSetting);

    /**
     * Returns whether the guide should show. The first call with no stored guide value computes
     * the answer and stores "due" or "done", so later calls only read that value. Differing
     * installed and current versions count as a pending update. version is what gets stored as
     * freshDefaultsVersion.
     */
    public static final boolean runGuideMigration(
            ApiHandler prefs,
            long installedVersion,
            long currentVersion,
            File filesDir,
            long version) {

        String guide = ((SharedPreferences) prefs.source).getString("guide", null);
        int pendingUpdate = currentVersion != installedVersion ? 1 : 0;

        boolean hasExisting = false;
        // If any of these preference keys is present, the install counts as already used. The
        // marker file below is checked only when none is present.
        List keys = app.strike.ListBuilder.listOf(
                "theme",
                "language",
                "sidebar",
                "pinSet",
                "updateDismissed",
                "failedVersion"
        );
        if (!keys.isEmpty()) {
            for (Object key : keys) {
                if (((SharedPreferences) prefs.source).contains((String) key)) {
                    hasExisting = true;
                    break;
                }
            }
        }
        if (!hasExisting) {
            boolean legacyFlag = new java.io.File(filesDir, "dashboard.migrated").isFile();
            hasExisting = legacyFlag;
        }

        // A file at the legacy path blocks fresh defaults even when the guide is due.
        boolean legacyExists = new java.io.File(Paths.legacyPath).isFile();

        FirstRunState result = null;
        if (guide == null) {
            boolean guideDue;
            if (Intrinsics.a(null, "due") || !Intrinsics.a(null, "done") && pendingUpdate == 0 && !hasExisting) {
                guideDue = true;
            } else {
                guideDue = false;
            }
            // freshDefaultsDue requires guideDue and no legacy file. For example, guideDue true
            // with a legacy file present gives false, so freshDefaultsVersion is not written.
            result = new FirstRunState(guideDue, guideDue && !legacyExists);
        }

        boolean finalResult;
        if (result == null) {
            // Reached only when a guide value is stored, so the result is true for "due" and for
            // any value other than "done".
            finalResult = guide == null || !guide.equals("done");
        } else {
            boolean shouldShowGuide = result.guideDue;
            // Both writes use commit, which writes synchronously before returning. Storing the
            // guide value makes every later call take the branch above.
            if (result.freshDefaultsDue) {
                ((SharedPreferences) prefs.source).edit().putLong("freshDefaultsVersion", version).commit();
            }
            finalResult = shouldShowGuide;
            ((SharedPreferences) prefs.source).edit().putString("guide", shouldShowGuide ? "due" : "done").commit();
        }

        return finalResult;
    }

    /**
     * The running check comes first and wins over restarting. Restarting alone gives STARTING
     * before the broken check is reached, and anything unmatched gives STOPPED.
     */
    public static final ServiceState toServiceState(String state, boolean restarting) {
        if (Intrinsics.a(state, "running")) {
            return ServiceState.RUNNING;
        }
        if (restarting || Intrinsics.a(state, "starting")) {
            return ServiceState.STARTING;
        }
        if (Intrinsics.a(state, "broken")) {
            return ServiceState.FAILED;
        }
        return ServiceState.STOPPED;
    }
}
