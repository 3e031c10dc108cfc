package app.report;

import app.bridge.FileStamp;
import app.events.RecordedEvent;

/** A recorded event together with where it came from and a label. */
public final class EventRecord {
    public final RecordedEvent event;
    public final FileStamp source;
    public final String label;

    public EventRecord(RecordedEvent event, FileStamp source, String label) {
        this.event = event;
        this.source = source;
        this.label = label;
    }
}
