/*
 * Defines the allowed choices and defaults for parked-surveillance settings, and reads their
 * current values from the device settings store. A static initializer builds an ordered map from
 * each setting key to an OptionSet holding a default and its allowed values; four entries reuse
 * the recording options. The getters read the stored string and fall back to that map's default
 * through getDefault.
 */
package app.events;

import app.lang.Pair;
import kotlin.collections.CollectionsKt;
import app.strike.ListBuilder;
import app.strike.MapUtils;
import app.strike2.CommonUtils;
import app.storage.OptionSet;
import app.storage.RecordingSettings;
import app.functions.Intrinsics;
import app.ranges.IntIterable;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import app.device.SettingsStore;
import app.numbers.Numbers2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class SurveillanceSettings {

    public static final SurveillanceSettings INSTANCE = new SurveillanceSettings();
    /**
     * Filled once in the static initializer; getDefault casts every looked-up entry to OptionSet,
     * including those copied from RecordingSettings.options.
     */
    public static final LinkedHashMap settings;

    static {
        // Battery limit choices: 0 to 80 in steps of 5
        IntIterable batterySteps = CommonUtils.withStep(new IntRange(0, 80, 1), 5);
        // The step range yields 17 values, 0, 5, …, 80, so the capacity hint is used only if the
        // size cannot be known.
        ArrayList batteryLimits = new ArrayList(CollectionsKt.collectionSizeOrDefault(batterySteps, 10));
        for (IntIterator intIt = (IntIterator) batterySteps.iterator(); intIt.hasNext; ) {
            // Kept as strings so they match the form SettingsStore.getString returns.
            batteryLimits.add(String.valueOf(intIt.nextInt()));
        }
        settings = MapUtils.mapOf(
                new Pair("surveillance.mode", new OptionSet("smart", ListBuilder.of("smart", "continuous"))),
                new Pair("surveillance.arm", new OptionSet("off", ListBuilder.of("off", "lock"))),
                new Pair("surveillance.mirrors", new OptionSet("unfolded", ListBuilder.of("unfolded", "folded"))),
                new Pair("surveillance.batteryLimit", new OptionSet("10", batteryLimits)),
                new Pair("surveillance.proximity", new OptionSet("3", ListBuilder.of("1", "2", "3", "4", "5"))),
                new Pair("surveillance.resolution", new OptionSet("full", ListBuilder.of("full", "reduced"))),
                new Pair("surveillance.quality", MapUtils.get(RecordingSettings.options, "recording.quality")),
                new Pair("surveillance.codec", MapUtils.get(RecordingSettings.options, "recording.codec")),
                new Pair("surveillance.frameRateFps", MapUtils.get(RecordingSettings.options, "recording.frameRateFps")),
                new Pair("surveillance.lens", MapUtils.get(RecordingSettings.options, "recording.lens")),
                new Pair("surveillance.screenSeconds", new OptionSet("10", ListBuilder.of("5", "10", "20", "30"))),
                new Pair("surveillance.location", new OptionSet("internal", ListBuilder.of("internal", "sd", "usb")))
        );
    }

    public static int getBatteryLimit() {
        // With nothing stored, the default "10" parses to 10; stored text that is not a number
        // gives null, which becomes 0 below.
        Integer resolved = Numbers2.toIntOrNull(
                SettingsStore.getString("surveillance.batteryLimit", getDefault("surveillance.batteryLimit")));
        return resolved != null ? resolved : 0;
    }

    public static String getDefault(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return ((OptionSet) MapUtils.get(settings, key)).defaultValue;
    }

    public static boolean isMirrorsFolded() {
        // Only the exact value "folded" gives true; "unfolded" or any other text gives false.
        return SettingsStore.getString("surveillance.mirrors", getDefault("surveillance.mirrors")).equals("folded");
    }

    /** Whether parked surveillance is switched on; off until the driver turns it on. */
    public static boolean isEnabled() {
        return SettingsStore.getBoolean("surveillance.enabled", false);
    }

    public static boolean isRestoreAdb() {
        // Unlike isEnabled, this is true when nothing has been stored.
        return SettingsStore.getBoolean("surveillance.restoreAdb", true);
    }
}
