/*
 * Tracks a span from start to end and subtracts the intervals recorded inside it, giving its
 * active time. addInterval merges each new interval with the latest ones it overlaps, and
 * overlapTotal clips each stored interval to the current span before adding up. end starts at
 * start and may move later, so the active time follows whatever end holds.
 */
package app.report;

import java.util.ArrayList;
import kotlin.Pair;

/** A span from start to end, less the intervals recorded inside it. */
public final class TimeSpan {
    public final long start;
    public final String name;
    public final Boolean flagged;

    public final ArrayList<Pair<Long, Long>> starts;

    /** Intervals, merged with the last ones when they overlap. */
    public final ArrayList<Pair<Long, Long>> intervals;
    public long end;
    public Long lastAt;
    public int count;
    public String label;
    public String note;
    public boolean closed;
    /**
     * Starts at Long.MAX_VALUE, so any first value compared against it is smaller.
     */
    public long minimum;
    public boolean reopening;
    public boolean wakesHeadUnit;

    public TimeSpan(long start, String name, Boolean flagged) {
        this.start = start;
        this.name = name;
        this.flagged = flagged;
        this.starts = new ArrayList();
        this.intervals = new ArrayList();
        // A new span has zero length until end is moved.
        this.end = start;
        this.label = "";
        this.minimum = Long.MAX_VALUE;
    }

    /**
     * Each interval is clipped to start and end, and a negative result counts as 0; for a span
     * 10–20, an interval 15–30 adds 5 and 25–30 adds 0.
     */
    public final long overlapTotal() {
        ArrayList intervals = this.intervals;
        long total = 0;
        for (Object element : intervals) {
            Pair interval = (Pair) element;
            long overlap = Math.min(((Number) interval.getSecond()).longValue(), this.end) - Math.max(((Number) interval.getFirst()).longValue(), this.start);
            total += overlap < 0 ? 0L : overlap;
        }
        return total;
    }

    public final long activeTime() {
        // Span length less the clipped interval time; for a span 10–20 with interval 15–30 this
        // gives 10 − 5 = 5.
        return (this.end - this.start) - overlapTotal();
    }

    /**
     * Intervals should arrive in start order: [(1,5)] plus (3,8) gives [(1,8)], and (9,12) is
     * appended, but a stored (10,20) plus a new (1,2) also merges into (1,20).
     */
    public final void addInterval(long from, long until) {
        ArrayList intervals = this.intervals;
        long mergedFrom = from;
        long mergedUntil = until;
        // Pops stored intervals from the end while the new start is at or before the last one's
        // end, widening the merged range each time.
        while (!intervals.isEmpty() && mergedFrom <= ((Number) ((Pair) e0.m_2.U(intervals)).getSecond()).longValue()) {
            Object removed = intervals.remove(intervals.size() - 1);
            Pair prev = (Pair) removed;
            mergedFrom = Math.min(mergedFrom, ((Number) prev.getFirst()).longValue());
            mergedUntil = Math.max(mergedUntil, ((Number) prev.getSecond()).longValue());
        }
        intervals.add(new Pair(Long.valueOf(mergedFrom), Long.valueOf(mergedUntil)));
    }
}
