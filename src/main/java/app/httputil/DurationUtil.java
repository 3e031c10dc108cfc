// okhttp3.internal.Util.checkDuration, under the name CarClient calls it.
package app.httputil;

import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public final class DurationUtil {
    private DurationUtil() {}

    /** The duration in milliseconds; throws IllegalArgumentException when negative, too large or rounding to 0. */
    public static int checkDuration(String name, long duration, TimeUnit unit) {
        return Util.checkDuration(name, duration, unit);
    }
}
