package app.report;

import app.events.EventStore;
import app.events.IndexedEvent;
import app.events.RecordedEvent;
import app.storage.CameraEntry;
import app.storage.LocalStorage;
import app.storage.StorageRegistry;
import app.strike.StrikeUtilsKt;
import app.vehicle.AccessHolder;
import app.vehicle.RemoteHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * With includeEvents false it returns the secondary handler's entry as is. Otherwise it builds an
 * event count and latest event from the events handler.
 */
public final class VolumeCollector implements q0.p_2 {
    public final boolean includeEvents;

    public VolumeCollector(boolean bl) {
        this.includeEvents = bl;
    }

    @Override
    public final Object c(Object object, Object object2) {
        boolean bl = this.includeEvents;
        CameraEntry entry = (CameraEntry) object;
        long l2 = (Long) object2;
        r0.h_2.e(entry, "volume");
        StorageProbe storageProbe = StorageProbe.INSTANCE;
        File file = StrikeUtilsKt.eventsDir(entry);
        RemoteHandler remoteHandler = StorageRegistry.defaultStorage;
        if (remoteHandler == null || remoteHandler.resolveDirectory(file) == null) {
            new LocalStorage(file);
        }
        if (!bl) {
            return StorageProbe.secondary.acquireEntry(file, l2);
        }
        PendingValue clock = StorageProbe.events.acquireEntry(file, l2);
        boolean stale = clock.pending;
        ProbeResult probeResult = (ProbeResult) clock.value;
        IndexedEvent indexedEvent = null;
        List records;
        if (probeResult != null) {
            // A result that is incomplete or stale is dropped, so no event is reported. The stale
            // flag is still passed through.
            if (!probeResult.ok || stale) {
                probeResult = null;
            }
            if (probeResult != null) {
                records = probeResult.items;
            } else {
                records = null;
            }
        } else {
            records = null;
        }
        if (records != null) {
            try {
                EventRecord eventRecord = (EventRecord) e0.m_2.P(records);
                RecordedEvent merged;
                if (eventRecord != null) {
                    RecordedEvent event = eventRecord.event;
                    // Only one record's label is checked. A non-null label is treated like a
                    // failed metadata read.
                    if (eventRecord.label != null) {
                        throw new IOException("Event metadata unavailable");
                    }
                    merged = EventStore.mergeSeen(event, new AccessHolder(file).readClipJson(event.id, eventRecord.source), false);
                } else {
                    merged = null;
                }
                // Any IOException leaves indexedEvent null, including the one thrown for a
                // labelled record.
                indexedEvent = new IndexedEvent(records.size(), merged);
            } catch (IOException iOException) {
                // no latest event is reported
            }
        }
        return new PendingValue(indexedEvent, stale);
    }
}
