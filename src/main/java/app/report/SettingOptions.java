/*
 * Holds fixed option tables, each built from pairs of a stored setting value and its display
 * label. Also formats millisecond durations as text.
 */
package app.report;

import java.util.Arrays;
import kotlin.Pair;

public abstract class SettingOptions {
  public static final Object wakeModes = e0.z_2.p(new Pair("off", "Off"), new Pair("continuous", "Whenever the car is on"), new Pair("driving", "Only while driving"));
  public static final Object powerProfiles = e0.z_2.p(new Pair("economy", "Economy"), new Pair("standard", "Standard"), new Pair("high", "High"), new Pair("premium", "Premium"), new Pair("max", "Maximum"));
  public static final Object sizeModes = e0.z_2.p(new Pair("full", "Full"), new Pair("reduced", "Reduced"));
  public static final Object compressionLevels = e0.z_2.p(new Pair("none", "None"), new Pair("light", "Light"), new Pair("medium", "Medium"), new Pair("strong", "Strong"));
  public static final Object storageTargets = e0.z_2.p(new Pair("internal", "Internal storage"), new Pair("sd", "SD card"), new Pair("usb", "USB storage"));
  public static final Object tunnelProviders = e0.z_2.p(new Pair("cloudflare", "Cloudflare"), new Pair("zrok", "zrok"), new Pair("strike", "Strike Services"));
  public static final Object detectionModes = e0.z_2.p(new Pair("smart", "Smart, person and vehicle"), new Pair("continuous", "Continuous"));

  /** Formats milliseconds as h:mm:ss, with a day count in front once it reaches a full day. */
  public static final String formatDuration(long millis) {
    // Integer division drops any part of a second.
    long seconds = millis / 1000;
    long days = seconds / 86400;
    // Hours wrap within a day: 90061000 ms is 90061 s, which gives 1 day and "1:01:01".
    String text = String.format("%d:%02d:%02d", Arrays.copyOf(new Object[]{((seconds % 86400) / 3600), (seconds % 3600) / 60, seconds % 60}, 3));
    // Durations under a day, and negative values, get no day prefix. The example above becomes "1d
    // 1:01:01".
    if (days <= 0) return text;
    return days + "d " + text;
  }
}
