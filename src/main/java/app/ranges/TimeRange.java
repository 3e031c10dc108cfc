// Another name for kotlin.ranges.LongRange, as the first commit calls it (a time window).
package app.ranges;

public class TimeRange extends u0.f_2 {
    public TimeRange(long first, long last) {
        super(first, last);
    }

    public final boolean contains(long value) {
        return first <= value && value <= last;
    }
}
