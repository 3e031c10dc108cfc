package app.vehicle;

/**
 * How much of a property dump was read: the number of rows and the event count the dump lists,
 * null when it lists none.
 */
public final class DumpSummary {
    public final int rowCount;
    public final Long eventCount;

    public DumpSummary(int rowCount, Long eventCount) {
        this.rowCount = rowCount;
        this.eventCount = eventCount;
    }
}
