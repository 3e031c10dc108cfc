/*
 * Turns raw vehicle values and replies from a camera bus into short text. gearText uses the gear
 * letter when one exists and otherwise describes the value as not a gear. describeReply prefers a
 * given fallback, then checks for no reply, a non-zero status and sentinel values before handing
 * the value to the bus's formatter.
 */
package app.vehicle;

import app.lang.Pair;
import app.strike.StrikeUtilsKt;
import app.strings.Strings;

import java.util.Set;

public abstract class ReplyFormatter {
    /**
     * Reply values that mean "no reading"; a status-0 reply carrying one of these is reported as a
     * sentinel, not formatted.
     */
    public static final Set sentinels;

    static {
        sentinels = StrikeUtilsKt.setOf(new Integer[]{65535, 1048575, -10013, -10011});
    }

    public ReplyFormatter() {
        super();
    }

    public static final java.lang.String gearText(int value) {
        String gearLetter = VehicleValueChecks.toGearLetter(value);
        if (gearLetter != null) {
            return "gear ".concat(gearLetter);
        }
        return Strings.describe(value, "value ", ", not a gear");
    }

    public static final java.lang.String describeReply(CameraBus bus, Pair reply, String fallback) {
        // A non-null fallback is returned as is, without looking at the reply.
        if (fallback == null) {
            if (reply == null) {
                return "no reply";
            }
            Object first = reply.first;
            Object second = reply.second;
            if (((Number) first).intValue() != 0) {
                return "status " + first + ", no value";
            }
            // contains relies on equals, so only Integer values match; a Long 65535 would not be
            // treated as a sentinel.
            if (sentinels.contains(second)) {
                return "status 0, sentinel " + second + " (no reading)";
            }
            return "status 0, " + bus.formatter.invoke(second);
        }
        return fallback;
    }
}
