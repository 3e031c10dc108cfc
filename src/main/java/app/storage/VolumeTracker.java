/*
 * Holds the current volume map, keyed by label, with counters for scans and changes. updateVolumes
 * is the single point that replaces currentVolumes and lastVolumes, counting a change when the
 * source map or any label's root path differs. expireStaleVolumes cuts the set down to the
 * internal volume after a minute without lastSeen advancing. cachedVolume serves the remembered
 * path and label only while nothing has moved on. The class only reads lastSeen, cachedPath,
 * cachedLabel and scanCount, and sets none of them.
 */
package app.storage;

import app.vehicle.NamedThreadFactory;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Tracks the known volumes and counts how often their set changes. */
public final class VolumeTracker {

    /**
     * Elapsed-realtime milliseconds; cachedVolume compares lastSeen against it.
     */
    public final q0.a_2 clock;
    public final Object lock;
    public Map<String, CameraEntry> currentVolumes;
    public Map<String, CameraEntry> lastVolumes;
    public long lastChangeTime;
    public final Executor worker;
    public Long firstSeen;
    public Long lastSeen;
    public String cachedPath;
    public String cachedLabel;
    public long scanCount;
    public long changeCount;
    public boolean dirty;

    public VolumeTracker() {
        ExecutorService service = Executors.newSingleThreadExecutor(new NamedThreadFactory(23));
        this.worker = service;
        this.clock = ElapsedRealtimeClock3.INSTANCE;
        this.lock = new Object();
        Map emptyVolumes = e0.w_2.b;
        currentVolumes = emptyVolumes;
        lastVolumes = emptyVolumes;
        // -1 never equals a scanCount counted up from 0, so cachedVolume returns null until
        // lastChangeTime is assigned elsewhere.
        lastChangeTime = -1;
    }

    /** Maps the label of each mounted volume to its path, keeping the first entry per label. */
    public static LinkedHashMap<String, String> mountedVolumes(String mountsPath, String androidDataPath) {
        // First-appearance order is kept; a later card with an already seen label is ignored.
        LinkedHashMap<String, String> mounted = new LinkedHashMap<>();
        for (LabeledPath card : StorageCardsKt.parseMountListing(
                mountsPath, androidDataPath, Collections.singleton("mounted"))) {
            if (!mounted.containsKey(card.label)) {
                // File.getPath normalizes the path, for example dropping a trailing separator so
                // "/storage/ABCD/" becomes "/storage/ABCD".
                mounted.put(card.label, new File(card.path).getPath());
            }
        }
        return mounted;
    }

    /** Once more than a minute has passed since {@link #lastSeen}, keeps only the internal volume. */
    public final void expireStaleVolumes(long now) {
        Long seen = lastSeen;
        if (seen != null) {
            long elapsed = now - seen;
            // Strictly more than 60000 ms: with lastSeen at 10000, now 70000 keeps every volume
            // and now 70001 prunes them.
            if (elapsed > 60000) {
                Map<String, CameraEntry> existing = currentVolumes;
                LinkedHashMap<String, CameraEntry> kept = new LinkedHashMap<>();
                for (Map.Entry<String, CameraEntry> entry : existing.entrySet()) {
                    if (r0.h_2.a(entry.getKey(), "internal")) {
                        kept.put(entry.getKey(), entry.getValue());
                    }
                }
                // Passing lastVolumes as the new source means a prune can only count as a change
                // when it removes a non-internal entry.
                updateVolumes(kept, lastVolumes);
            }
        }
    }

    /** The cached volume path and label while they are still fresh, or null. */
    public final d0.b_2 cachedVolume() {
        Long seen = lastSeen;
        if (seen == null) return null;
        long elapsed = seen;
        String path = cachedPath;
        if (path == null) return null;
        // The value is fresh only while lastChangeTime equals scanCount and less than 15000 ms has
        // passed. With lastSeen at 100000, a clock reading of 114999 returns it and 115000 returns
        // null.
        if (lastChangeTime != scanCount || ((Number) clock.a()).longValue() - elapsed >= 15000) return null;
        return new d0.b_2(path, cachedLabel);
    }

    /** Stores the new volumes, counting a change when the source or any volume's path differs. */
    public final void updateVolumes(LinkedHashMap assembled, Map newVolumes) {
        // A changed source map counts one change without comparing paths.
        boolean omitted = !r0.h_2.a(lastVolumes, newVolumes);
        if (omitted) {
            changeCount++;
        } else {
            Map<String, CameraEntry> existing = currentVolumes;
            // Same source: a change is counted only when the label-to-root-path maps differ, so
            // changes to other CameraEntry fields are not counted.
            Map<String, String> before = new LinkedHashMap<>(e0.z_2.n(existing.size()));
            for (Map.Entry<String, CameraEntry> entry : existing.entrySet()) {
                before.put(entry.getKey(), entry.getValue().root.getPath());
            }
            Map<String, String> now = new LinkedHashMap<>(e0.z_2.n(assembled.size()));
            for (Object obj : assembled.entrySet()) {
                Map.Entry<String, CameraEntry> entry = (Map.Entry<String, CameraEntry>) obj;
                now.put(entry.getKey(), entry.getValue().root.getPath());
            }
            if (!before.equals(now)) {
                changeCount++;
            }
        }
        int size = assembled.size();
        // Empty results use e0.w_2.b and a single entry goes through e0.z_2.E; larger maps are
        // copied, so later edits to assembled do not reach currentVolumes.
        currentVolumes = size != 0 ? (size != 1 ? new LinkedHashMap<String, CameraEntry>(assembled) : e0.z_2.E(assembled)) : (Map) e0.w_2.b;
        // Stored as given with no copy, and used as the source for the next comparison.
        lastVolumes = newVolumes;
    }
}
