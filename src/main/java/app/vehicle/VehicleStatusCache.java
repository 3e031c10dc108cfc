/*
 * Produces the current DiLinkObservation, either restored from a recent snapshot file or parsed
 * from a fresh sample. getReading calls readFromFile first, and a restored snapshot also resets
 * the DrivingDetector and restores its parkedSince and confirmed fields. Otherwise it takes a
 * TimestampedText from the source and parses only samples newer than lastSample. It feeds the
 * parsed digest through DrivingDetector.update and, when useFileCache is set, hands the result and
 * the detector's parked state to SnapshotFileWriter. lastSample and lastResult are guarded by this
 * object's lock, and the detector's fields by the detector's own lock.
 */
package app.vehicle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.collections.IterableUtils;
import app.strike.MapUtils;
import app.call.Supplier;
import app.io.FileUtils;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;
import app.text.Numbers;
import app.text.Numbers2;
import app.text.Strings;

public final class VehicleStatusCache {
    public final SnapshotFileWriter file;
    public final DrivingDetector store;
    public final boolean useFileCache;
    public final Supplier elapsedClock;
    public final Supplier nanoClock;
    public final q0.a_2 source;
    /**
     * Result for the last accepted sample. It is returned again when a sample repeats or is older.
     */
    public DiLinkObservation lastResult;
    /**
     * Last accepted sample, compared by identity and timestamp to decide whether to parse.
     */
    public TimestampedText lastSample;


    public VehicleStatusCache(q0.a_2 supplier, DrivingDetector store, SnapshotFileWriter file, boolean useFileCache) {
        super();
        this.source = supplier;
        this.store = store;
        this.file = file;
        this.useFileCache = useFileCache;
        this.elapsedClock = ElapsedRealtimeClock2.INSTANCE;
        this.nanoClock = ElapsedRealtimeNanosClock.INSTANCE;
    }

    /**
     * Returns null when useFileCache is set, there is no writer, the file is missing or
     * unreadable, or it comes from another boot. It also returns null when sampledAt is missing or
     * the snapshot is 37 seconds old or more.
     */
    public final DiLinkObservation readFromFile() {
        if (!useFileCache) {
            SnapshotFileWriter file = this.file;
            if (file != null) {
                File cacheFile = file.file;
                LruStore stored = null;
                LinkedHashMap map;
                try {
                    if (cacheFile.isFile()) {
                        ArrayList lines = FileUtils.readLines(cacheFile);
                        // The map is sized for the line count with a floor of 16. Each line splits
                        // at its first '=', so a line with no '=' maps its whole text to "", and a
                        // later duplicate key overwrites an earlier one.
                        int capacity = MapUtils.mapCapacity(IterableUtils.collectionSizeOrDefault(lines));
                        map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                        for (Object item : lines) {
                            String line = (String) item;
                            map.put(Strings.substringBefore(line, '=', line), Strings.substringAfter(line, '=', ""));
                        }
                    } else {
                        map = null;
                    }
                } catch (IOException e) {
                    map = null;
                }
                // a snapshot is only trusted from the same boot and for 37 seconds
                if (map != null && file.bootIdHolder.getValue() != null
                        && Intrinsics.areEqual(map.get("boot"), file.bootIdHolder.getValue())) {
                    String sampledText = (String) map.get("sampledAt");
                    Long sampledAt = sampledText != null ? Numbers2.toLongOrNull(sampledText) : null;
                    if (sampledAt != null) {
                        // Age is the writer's clock minus sampledAt. For example, a sampledAt of
                        // 100000 read at 137000 gives 37000, which is accepted, while a read at
                        // 137001 is rejected, as is any negative age.
                        long age = ((Number) file.clock.get()).longValue() - sampledAt;
                        if (0L <= age && age < 37001L) {
                            String socText = (String) map.get("");
                            String rangeText = (String) map.get("rangeKm");
                            String accText = (String) map.get("");
                            String lockedText = (String) map.get("locked");
                            String voltageText = (String) map.get("voltage");
                            String voltageAtText = (String) map.get("voltageAt");
                            // Numbers that fail to parse, and booleans other than "true" or
                            // "false", become null. driverUnseen is true only for the exact text
                            // "true".
                            DiLinkObservation observation = new DiLinkObservation(
                                    socText != null ? Numbers2.toIntOrNull(socText) : null,
                                    rangeText != null ? Numbers2.toIntOrNull(rangeText) : null,
                                    (String) map.get("gear"),
                                    accText != null
                                            ? accText.equals("true") ? Boolean.TRUE
                                            : accText.equals("false") ? Boolean.FALSE : null : null,
                                    lockedText != null
                                            ? lockedText.equals("true") ? Boolean.TRUE
                                            : lockedText.equals("false") ? Boolean.FALSE : null : null,
                                    voltageText != null ? Numbers.toDoubleOrNull(voltageText) : null,
                                    voltageAtText != null ? Numbers2.toLongOrNull(voltageAtText) : null,
                                    null, Intrinsics.areEqual(map.get("driverUnseen"), "true"), 128);
                            // offAt stays 0 when the entry is missing or does not parse.
                            long offAt = 0L;
                            String offAtText = (String) map.get("offAt");
                            if (offAtText != null) {
                                Long parsedOffAt = Numbers2.toLongOrNull(offAtText);
                                if (parsedOffAt != null) {
                                    offAt = parsedOffAt;
                                }
                            }
                            stored = new LruStore(observation, offAt, Intrinsics.areEqual(map.get("admitted"), "true"));
                        }
                    }
                }
                if (stored != null) {
                    DrivingDetector store = this.store;
                    long offAt = stored.timestamp;
                    boolean admitted = stored.flag;
                    // The detector is reset and then given the saved parked time and admitted flag
                    // under its own lock. Callers that lock it see either the old state or the
                    // fully restored one.
                    synchronized (store) {
                        store.reset();
                        store.parkedSince = offAt;
                        store.confirmed = admitted;
                    }
                    return (DiLinkObservation) stored.store;
                }
            }
        }
        return null;
    }

    /**
     * The supplier is not called here; it is only handed to DrivingDetector.update inside a
     * BooleanProvider.
     */
    public final DiLinkObservation getReading(Supplier supplier) {
        DiLinkObservation fromFile = readFromFile();
        if (fromFile != null) {
            return fromFile;
        }
        TimestampedText sample = (TimestampedText) this.source.get();
        DiLinkObservation last = null;
        // A null sample returns null without changing lastSample or lastResult.
        if (sample == null) {
            return null;
        }
        DiLinkObservation previousResult;
        synchronized (this) {
            TimestampedText previous = this.lastSample;
            // only a sample that is new and not older than the last one is parsed
            if (previous == null || sample != previous && sample.timestamp >= previous.timestamp) {
                // The sample is recorded before it is parsed. So a sample that fails to parse sets
                // lastResult to null and is not parsed again when it repeats.
                this.lastSample = sample;
                // The nanosecond clock is read separately for parsing and for the update, so the
                // two times can differ slightly.
                DiLinkObservation parsed = VehicleSignalParser.getDigest(((Number) this.nanoClock.get()).longValue(), sample.text);
                if (parsed != null) {
                    last = this.store.update(parsed, new BooleanProvider(supplier, parsed, 0), ((Number) this.nanoClock.get()).longValue());
                }
                this.lastResult = last;
                if (useFileCache && last != null) {
                    DrivingDetector store = this.store;
                    Number offAt;
                    boolean admitted;
                    // Both fields are read under the detector's lock so the snapshot gets a
                    // matching pair.
                    synchronized (store) {
                        offAt = store.parkedSince;
                        admitted = store.confirmed;
                    }
                    long offAtValue = offAt.longValue();
                    SnapshotFileWriter file = this.file;
                    if (file != null) {
                        // sample.timestamp is written as sampledAt, which readFromFile later
                        // measures against the writer's clock.
                        file.writeSnapshot(last, sample.timestamp, offAtValue, admitted);
                    }
                }
                return last;
            }
            // For a repeated or older sample, the cached result is returned without parsing. For
            // example, timestamps 500 then 400 leave lastSample at 500.
            previousResult = this.lastResult;
        }
        return previousResult;
    }

}
