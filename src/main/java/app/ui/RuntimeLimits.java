package app.ui;

import app.strike2.NetUtils;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class RuntimeLimits {
    public static final List<String> cachedKeys = CollectionsKt.listOf(new String[]{"updates", "storage", "daemons", "recording", "eventCount", "lastEvent", "vehicle"});
    public static final List<Integer> sizes = CollectionsKt.listOf(new Integer[]{80, 90, 100, 110, 120});

    /**
     * Converts a size at the given percent scale back to 100 percent. For example, (240, 120)
     * gives 200, (100, 80) gives 125, and an unsupported scale such as 95 is treated as 100.
     */
    public static final int scaled(int i, int i2) {
        // Unsupported scales count as 100 percent
        if (!sizes.contains(Integer.valueOf(i2))) {
            i2 = 100;
        }
        return NetUtils.roundToInt(i / (((double) i2) / 100.0d));
    }
}
