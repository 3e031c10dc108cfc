/*
 * Pairs a RecordedEvent with an integer index; the constructor takes the index first.
 */
package app.events;

public final class IndexedEvent {
    public final RecordedEvent event;
    public final int index;

    public IndexedEvent(int index, RecordedEvent recordedEvent) {
        this.index = index;
        this.event = recordedEvent;
    }
}
