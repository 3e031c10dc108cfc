package app.vehicle;

import java.util.Locale;

/**
 * Asks BYD's car adapter, through Strike's app, for the charge and the range. Keeps the last
 * answer with the time its read started; lastUpdate marks the start of the latest read, so
 * callers can space reads out.
 */
public final class BatteryReporter {
    public final d0.d_2 codes;
    public final q0.a_2 clock;
    public final q0.l_2 converter;
    public long lastUpdate;
    public ReadResult reading;
    public long readingAt;

    public BatteryReporter(q0.a_2 codesSource) {
        this.codes = new d0.d_2(codesSource);
        this.clock = ElapsedRealtimeClock3.INSTANCE;
        this.converter = StrikeAppQuery.ASK_STRIKE_APP;
    }

    /** The adapter's codes, or null when this firmware has no adapter Strike can ask. */
    public final CarAdapterCodes findAdapter() {
        return (CarAdapterCodes) this.codes.a();
    }

    /** Keeps the reading unless a read started later has already answered. */
    public final void applyReading(ReadResult result, long startedAt) {
        if (this.reading == null || startedAt >= this.readingAt) {
            this.reading = result;
            this.readingAt = startedAt;
        }
    }

    public static final String describeReading(ReadResult result) {
        if (result.error != null) {
            return "failed: " + result.error;
        }
        String battery = result.battery != null ? String.format(Locale.US, "%.1f %%", result.battery) : "no battery";
        String range = result.range != null ? result.range + " km" : "no range";
        return battery + ", " + range;
    }
}
