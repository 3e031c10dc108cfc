package app.vehicle;

import app.functions.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

// Holds a value together with a number and a flag; the no-argument form starts an access-ordered map.
public final class LruStore {
    public final Object store;
    public long timestamp;
    public boolean flag;

    public LruStore(Map volumes, long number, boolean flag) {
        Intrinsics.checkNotNullParameter(volumes, "volumes");
        this.store = volumes;
        this.timestamp = number;
        this.flag = flag;
    }

    public LruStore(DiLinkObservation entry, long number, boolean flag) {
        this.store = entry;
        this.timestamp = number;
        this.flag = flag;
    }

    public LruStore() {
        // Capacity 32, load factor 0.75 and access order: each read moves an entry to the end, so
        // the first entry is the least recently used.
        this.store = new LinkedHashMap<>(32, 0.75F, true);
    }

    public LruStore(boolean flag, Long value, long number) {
        this.flag = flag;
        this.store = value;
        this.timestamp = number;
    }
}
