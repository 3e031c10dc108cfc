/*
 * Turns a text dump of vehicle properties into a DiLinkObservation. getDigest scans the dump entry
 * by entry and keeps, for each property id, the newest Mp4Boxes sample of value, status, timestamp
 * and, for the brake pedal, event count. It also records ids that ever lacked a timestamp. It then
 * derives battery, range, gear, lock, 12 V, ACC, brake, ready and speed values through
 * readIntSignal and readDoubleSignal, which accept a sample only if it passes status, consistency,
 * timestamp and finiteness checks. The result is null when the text is rejected or none of six
 * headline values could be derived.
 */
package app.vehicle;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Best-effort parser for a multiline vehicle property dump.
 */
public abstract class VehicleSignalParser {
    /**
     * Human-readable labels paired with numeric property ids; getDigest uses the same ids
     * directly, e.g. the two Battery % ids for state of charge and the Brake pedal id for the
     * event-count parse.
     */
    public static final List SIGNAL_DEFINITIONS = e0.n_2.w(new d0.b_2[]{
            new d0.b_2("Battery %", 559956994),
            new d0.b_2("Battery % (second source)", 557860386),
            new d0.b_2("Range km", 557859841),
            new d0.b_2("Gear", 557868039),
            new d0.b_2("Gear (second source)", 557868038),
            new d0.b_2("Gear (third source)", 557860357),
            new d0.b_2("Gear (fourth source)", 557857286),
            new d0.b_2("Gear (fifth source)", 557857290),
            new d0.b_2("Lock, driver", 557860391),
            new d0.b_2("Lock, passenger", 557863022),
            new d0.b_2("Lock, rear left", 557863023),
            new d0.b_2("Lock, rear right", 557863024),
            new d0.b_2("12 V", 557860382),
            new d0.b_2("12 V (second source)", 557860364),
            new d0.b_2("ACC", 557862927),
            new d0.b_2("Ready", 557863013),
            new d0.b_2("EV ready", 557863057),
            new d0.b_2("Brake pedal", 557857285),
            new d0.b_2("Speed", 557867014),
            new d0.b_2("Speed (second source)", 559957505),
            new d0.b_2("Turn signal", 557860630)});

    public static final Object lock = new Object();

    public static IBinder binder;

    public static final d0.d_2 cache = new d0.d_2(new ProbeSupplier(4));

    /**
     * Captures the hex digits after lastEvent:Property:0x, which must be followed by a comma;
     * entries without this prefix are skipped.
     */
    public static final x0.i_2 lastEventPattern = new x0.i_2("lastEvent:Property:0x([0-9a-fA-F]+),");

    /**
     * Matches status only as a whole comma-separated field, so a key such as substatus inside
     * another field is not taken; the value may be negative.
     */
    public static final x0.i_2 statusPattern = new x0.i_2("(?:^|,)\\s*status:\\s*(-?\\d+)\\s*(?:,|$)");

    /**
     * Same comma-delimited form as status but only unsigned digits, so a negative timestamp leaves
     * the sample untimed.
     */
    public static final x0.i_2 timestampPattern = new x0.i_2("(?:^|,)\\s*timestamp:\\s*(\\d+)\\s*(?:,|$)");

    /**
     * Only a single-element array matches; a list such as [1, 2] yields no value.
     */
    public static final x0.i_2 int32ValuesPattern = new x0.i_2("\\bint32Values:\\s*\\[\\s*(-?\\d+)\\s*]");

    /**
     * Also single-element only; it accepts an optional sign, fraction and exponent, e.g. [-1.5e3],
     * and is tried before the int32 pattern.
     */
    public static final x0.i_2 floatValuesPattern = new x0.i_2("\\bfloatValues:\\s*\\[\\s*([-+]?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?)\\s*]");

    public static final x0.i_2 eventCountPattern = new x0.i_2("\\bevent count:\\s*(\\d+)");

    /**
     * Returns null when the text is null, longer than 4194304 characters or flagged by the DUMP
     * TIMEOUT check, and also when nothing usable is derived; dumpTimestampNs is the upper bound
     * that every accepted sample timestamp must not exceed.
     */
    public static final DiLinkObservation getDigest(long dumpTimestampNs, String physicalPath) {
        if (physicalPath != null && physicalPath.length() <= 4194304 && !x0.l_2.D(physicalPath, "DUMP TIMEOUT", true)) {
            HashMap byId = new HashMap();
            HashSet invalidChannelsByDump = new HashSet();
            w0.v_2 lines = x0.l_2.Q(physicalPath);
            Iterator lineIterator = lines.a.iterator();
            while (lineIterator.hasNext()) {
                String header = (String) lines.b.d(lineIterator.next());
                x0.f_2 matchEntry = VehicleSignalParser.lastEventPattern.b(header);
                if (matchEntry == null) {
                    continue;
                }
                String reported = (String) ((e0.c0_2) matchEntry.a()).get(1);
                if (reported == null) {
                    continue;
                }
                // A null from the id conversion drops the entry, so no sample is stored for it.
                Integer id = x0.s_2.q(16, reported);
                if (id == null) {
                    continue;
                }
                int propertyId = id.intValue();
                // When both arrays appear, floatValues wins; with neither, rawValue stays null but
                // the entry is still stored.
                x0.f_2 matchEntry2 = VehicleSignalParser.floatValuesPattern.b(header);
                if (matchEntry2 == null) {
                    matchEntry2 = VehicleSignalParser.int32ValuesPattern.b(header);
                }
                Double value = null;
                if (matchEntry2 != null) {
                    String raw = (String) ((e0.c0_2) matchEntry2.a()).get(1);
                    if (raw != null) {
                        value = x0.r_2.p(raw);
                    }
                }
                Double rawValue = value;
                x0.f_2 matchEntry3 = VehicleSignalParser.timestampPattern.b(header);
                Long epoch = null;
                if (matchEntry3 != null) {
                    String rawTs = (String) ((e0.c0_2) matchEntry3.a()).get(1);
                    if (rawTs != null) {
                        epoch = x0.s_2.t(rawTs);
                    }
                }
                Long reportedNs = epoch;
                // Once an id has any entry without a timestamp, it stays in this set for the whole
                // dump, so readDoubleSignal rejects it even if a later entry is timed.
                if (reportedNs == null) {
                    invalidChannelsByDump.add(id);
                }
                Long eventCount = null;
                // The event count is parsed only for the Brake pedal id; for every other id it
                // stays null.
                if (propertyId == 557857285) {
                    x0.f_2 matchEntry4 = VehicleSignalParser.eventCountPattern.b(header);
                    eventCount = null;
                    if (matchEntry4 != null) {
                        String rawCount = (String) ((e0.c0_2) matchEntry4.a()).get(1);
                        eventCount = null;
                        if (rawCount != null) {
                            eventCount = x0.s_2.t(rawCount);
                        }
                    }
                }
                Long atProperty = eventCount;
                x0.f_2 matchEntry5 = VehicleSignalParser.statusPattern.b(header);
                Integer dumpStatus = null;
                if (matchEntry5 != null) {
                    String rawStatus = (String) ((e0.c0_2) matchEntry5.a()).get(1);
                    if (rawStatus != null) {
                        dumpStatus = x0.s_2.r(rawStatus);
                    }
                }
                Mp4Boxes entry = new Mp4Boxes(rawValue, dumpStatus, reportedNs, atProperty);
                Mp4Boxes previous = (Mp4Boxes) byId.get(id);
                // Keep the newest sample per property; a differing sample with the same timestamp marks it inconsistent.
                if (previous != null) {
                    // A missing timestamp counts as Long.MIN_VALUE, so a new sample replaces the
                    // stored one only when strictly newer; an untimed sample never displaces a
                    // timed one, and equal-time samples never replace it.
                    long newNs = reportedNs == null ? Long.MIN_VALUE : reportedNs.longValue();
                    Long previousNs = previous.reportedNs;
                    if (newNs <= (previousNs == null ? Long.MIN_VALUE : previousNs.longValue())) {
                        if (r0.h_2.a(reportedNs, previousNs)) {
                            Double prevRaw = previous.rawValue;
                            // Two null values count as equal here.
                            if (rawValue == null ? prevRaw == null : prevRaw != null && rawValue.doubleValue() == prevRaw.doubleValue()) {
                                if (r0.h_2.a(dumpStatus, previous.dumpStatus)) {
                                    continue;
                                }
                            }
                            previous.conflicting = true;
                        }
                        continue;
                    }
                }
                byId.put(id, entry);
            }

            // State of charge takes the first value the SampleMapper sequence yields within 0 to
            // 100 inclusive for the two Battery % ids; out-of-range values are passed over, not
            // clamped.
            w0.h_2 socValues = w0.n_2.p(e0.k_2.r(new Integer[]{559956994, 557860386}),
                    new SampleMapper(byId, invalidChannelsByDump, dumpTimestampNs, 0));
            w0.g_2 iterator = new w0.g_2(socValues);
            Object socCandidate = null;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                double valueDouble = ((Number) next).doubleValue();
                if (0.0d <= valueDouble && valueDouble <= 100.0d) {
                    socCandidate = next;
                    break;
                }
            }
            Double soc = (Double) socCandidate;
            // Rounded half up: 57.5 becomes 58 and 57.4 becomes 57.
            Integer stateOfChargePercent = soc != null ? Integer.valueOf((int) Math.round(soc.doubleValue())) : null;
            // Range and primary gear go through readIntSignal, so a non-integral or out-of-bounds
            // sample becomes null rather than clipped.
            Integer rangeKmValue = VehicleSignalParser.readIntSignal(byId, invalidChannelsByDump, dumpTimestampNs, 557859841, new u0.c_2(1, 999, 1));
            Integer gearRaw = VehicleSignalParser.readIntSignal(byId, invalidChannelsByDump, dumpTimestampNs, 557868039, new u0.c_2(0, 6, 1));
            String gearValue;
            if (gearRaw != null) {
                // A raw gear of 0 is passed to toGearLetter as 1, so 0 and 1 give the same letter.
                gearValue = VehicleValueChecks.toGearLetter(gearRaw.intValue() == 0 ? 1 : gearRaw.intValue());
            } else {
                // The four other gear ids are consulted only when the primary gear is null; the
                // first value the sequence yields is used as it is.
                w0.h_2 gearValues = w0.n_2.p(e0.k_2.r(new Integer[]{557868038, 557860357, 557857286, 557857290}),
                        new SampleMapper(byId, invalidChannelsByDump, dumpTimestampNs, 1));
                w0.g_2 gearIterator = new w0.g_2(gearValues);
                gearValue = (String) (!gearIterator.hasNext() ? null : gearIterator.next());
            }
            int[] lockProps = {557860391, 557863022, 557863023, 557863024};
            ArrayList<Integer> locks = new ArrayList<>(4);
            int i = 0;
            while (i < 4) {
                // Each door is read with bounds built from 1 and 2; missing or invalid readings
                // become null in the list, which always holds four entries.
                locks.add(VehicleSignalParser.readIntSignal(byId, invalidChannelsByDump, dumpTimestampNs, lockProps[i], new u0.c_2(1, 2, 1)));
                i++;
            }
            // Any door reporting 1 gives FALSE, all doors reporting 2 give TRUE, anything else is unknown.
            Boolean anyUnlocked = Boolean.TRUE;
            for (Integer lockStatus : locks) {
                if (lockStatus != null && lockStatus.intValue() == 1) {
                    anyUnlocked = Boolean.FALSE;
                    break;
                }
            }
            // Trace: [2, 2, 2, 2] stays TRUE; [2, 1, null, 2] is already FALSE from the first
            // loop; [2, 2, null, 2] becomes null here.
            if (Boolean.TRUE.equals(anyUnlocked)) {
                for (Integer lockStatus : locks) {
                    if (lockStatus == null || lockStatus.intValue() != 2) {
                        anyUnlocked = null;
                        break;
                    }
                }
            }

            // 12 V takes the first element yielded for its two ids; its b and c fields are read
            // later as the voltage and its timestamp.
            w0.h_2 voltageValues = w0.n_2.p(e0.k_2.r(new Integer[]{557860382, 557860364}),
                    new SampleMapper(byId, invalidChannelsByDump, dumpTimestampNs, 2));
            w0.g_2 voltageIterator = new w0.g_2(voltageValues);
            d0.b_2 voltageData = (d0.b_2) (!voltageIterator.hasNext() ? null : voltageIterator.next());
            Integer accValue = null;
            // ACC is read only when its id appeared in the dump, with bounds built from 1 and 3.
            if (byId.containsKey(557862927)) {
                accValue = VehicleSignalParser.readIntSignal(byId, invalidChannelsByDump, dumpTimestampNs, 557862927, new u0.c_2(1, 3, 1));
            }
            // The power state is read from the text only when the ACC id is absent; if ACC is
            // present but invalid, both stay null and the ACC flag stays unknown.
            Integer powerStateValue = byId.containsKey(557862927) ? null : ClipPool.readPowerState(physicalPath);
            Boolean isAccOnValue = null;
            if (byId.containsKey(557862927) && accValue != null) {
                // ACC counts as on at 2 or 3 and off at 1; without an ACC id, power states 2, 3
                // and 10 mean on and any other value means off.
                isAccOnValue = Boolean.valueOf(accValue.intValue() >= 2);
            } else if (powerStateValue != null) {
                int powerState = powerStateValue.intValue();
                isAccOnValue = Boolean.valueOf(powerState == 2 || powerState == 3 || powerState == 10);
            }
            Boolean accOnData = isAccOnValue;
            // Brake, ready and speed data alone never produce a result; at least one of these six
            // values must be non-null.
            if (stateOfChargePercent != null || rangeKmValue != null || gearValue != null || anyUnlocked != null || voltageData != null || accOnData != null) {
                Integer brakeValue = VehicleSignalParser.readIntSignal(byId, invalidChannelsByDump, dumpTimestampNs, 557857285, new u0.c_2(0, 1, 1));
                LruStore brakeData = null;
                if (brakeValue != null) {
                    boolean pressed = brakeValue.intValue() == 1;
                    Mp4Boxes mp4Boxes = (Mp4Boxes) e0.z_2.h(byId, 557857285);
                    Long brakeEventCount = mp4Boxes.eventCount;
                    Long brakeNs = mp4Boxes.reportedNs;
                    // brakeNs cannot be null here, because readIntSignal returned a value, which
                    // readDoubleSignal gives only for a sample with a timestamp.
                    r0.h_2.b(brakeNs);
                    long reportedNs = brakeNs.longValue();
                    brakeData = new LruStore(pressed, brakeEventCount, reportedNs);
                }
                LruStore brakeDataSignal = brakeData;
                // Ready is true when ACC reads 3 or, with no ACC id, the power state is 10.
                boolean isReadyData = (accValue != null && accValue.intValue() == 3) || (powerStateValue != null && powerStateValue.intValue() == 10);
                Long accReportedNs = null;
                // A non-null accValue implies that the ACC entry exists, so the lookup finds it;
                // its timestamp is passed on under the name eventCountData.
                if (accValue != null) {
                    Mp4Boxes mp4Boxes2 = (Mp4Boxes) e0.z_2.h(byId, 557862927);
                    accReportedNs = mp4Boxes2.reportedNs;
                }
                Long eventCountData = accReportedNs;
                Iterable readyPropertyIds = e0.n_2.w(new Integer[]{557863013, 557863057});
                ArrayList activeReady = new ArrayList();
                for (Object element : readyPropertyIds) {
                    // Both ready ids are checked independently; only those reading exactly 1
                    // contribute a timestamp, in list order.
                    Integer readyValue = VehicleSignalParser.readIntSignal(byId, invalidChannelsByDump, dumpTimestampNs, ((Number) element).intValue(), new u0.c_2(0, 1, 1));
                    if (readyValue != null && readyValue.intValue() == 1) {
                        activeReady.add(element);
                    }
                }
                ArrayList timestamps = new ArrayList();
                for (Object element : activeReady) {
                    Long readyNs = ((Mp4Boxes) e0.z_2.h(byId, ((Number) element).intValue())).reportedNs;
                    if (readyNs != null) {
                        timestamps.add(readyNs);
                    }
                }

                Long firstReadyTimestamp = (Long) e0.m_2.W(timestamps);
                // Primary speed must be an integer from 0 to 300; e.g. 42.5 fails here and falls
                // through to the second source.
                Integer speedKmhRaw = VehicleSignalParser.readIntSignal(byId, invalidChannelsByDump, dumpTimestampNs, 557867014, new u0.c_2(0, 300, 1));
                Double speedKmhValue = null;
                if (speedKmhRaw != null) {
                    speedKmhValue = Double.valueOf(speedKmhRaw.intValue());
                } else {
                    // The second source skips the integer check but keeps the 0 to 300 range, so
                    // 42.5 is accepted and 300.1 is discarded.
                    final Double speedKmhDouble = VehicleSignalParser.readDoubleSignal(byId, invalidChannelsByDump, dumpTimestampNs, 559957505, false);
                    speedKmhValue = speedKmhDouble;
                    if (speedKmhValue != null) {
                        final double pos = speedKmhValue.doubleValue();
                        if (!(0.0d <= pos && pos <= 300.0d)) {
                            speedKmhValue = null;
                        }
                    }
                }
                ClipChannelState media = new ClipChannelState(isReadyData, accValue, eventCountData, firstReadyTimestamp, brakeDataSignal, speedKmhValue);
                // Both voltage fields stay null when no 12 V element was found.
                Double voltageBox = voltageData != null ? (Double) voltageData.b : null;
                Long voltageReportedNs = voltageData != null ? (Long) voltageData.c : null;

                return new DiLinkObservation(
                        stateOfChargePercent, rangeKmValue, gearValue, accOnData, anyUnlocked, voltageBox, voltageReportedNs, media, false, 0x100);
            }
            return null;
        }
        return null;
    }

    /**
     * Bounds b and c are inclusive and the value must be integral: 3.0 gives 3, while 3.5 gives
     * null because (int) 3.5 is 3. No freshness check is applied here.
     */
    public static final Integer readIntSignal(HashMap signalValues, HashSet staleChannels, long dumpTimestampNs, int propertyId, u0.c_2 bounds) {
        Double rawDouble = VehicleSignalParser.readDoubleSignal(signalValues, staleChannels, dumpTimestampNs, propertyId, false);
        Double valid = null;
        if (rawDouble != null) {
            double posInt = rawDouble.doubleValue();
            if (!(bounds.b <= posInt && posInt <= bounds.c) || posInt != (int) posInt) {
                rawDouble = null;
            }
            if (rawDouble != null) {
                valid = rawDouble;
            }
        }
        Double boxed = valid;
        return boxed != null ? Integer.valueOf((int) boxed.doubleValue()) : null;
    }

    /**
     * Accepts a sample only if it exists, has status exactly 0, is neither flagged conflicting nor
     * in the untimed set, has a timestamp above 0 and not after dumpTimestampNs, and holds a
     * finite value; otherwise it returns null.
     */
    public static final Double readDoubleSignal(HashMap signalValues, HashSet staleChannels, long dumpTimestampNs, int propertyId, boolean requireFreshAtCapture) {
        Mp4Boxes raw = (Mp4Boxes) signalValues.get(propertyId);
        Double finalValue = null;
        if (raw != null) {
            Long reportedNs = raw.reportedNs;
            if (reportedNs != null) {
                long nanos = reportedNs.longValue();
                Integer dumpStatus = raw.dumpStatus;
                // With requireFreshAtCapture, the sample must also be at most 30 s (30000000000
                // ns) older than the dump: a dump at 100000000000 and a sample at 60000000000
                // differ by 40 s and fail.
                if (dumpStatus != null && dumpStatus.intValue() == 0 && !raw.conflicting && !staleChannels.contains(propertyId) && nanos > 0 && nanos <= dumpTimestampNs && (!requireFreshAtCapture || dumpTimestampNs - nanos <= 30000000000L)) {
                    Double doubleValue = raw.rawValue;
                    if (doubleValue != null && !Double.isInfinite(doubleValue.doubleValue()) && !Double.isNaN(doubleValue.doubleValue())) {
                        finalValue = raw.rawValue;
                    }
                }
            }
        }
        return finalValue;
    }

}
