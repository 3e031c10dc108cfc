/*
 * Builds a JSON usage report for an HTTP query, covering a day, week or month window that starts
 * at local midnight. buildReport computes the bucket boundaries first and asks statusSource for
 * the drive logs of that window. It then reads the vehicle status, a voltage reading, recorded
 * events and stored clips. These inputs become per-bucket voltage lows and pause flags, a stepped
 * charge-level series, and newest-first lists of pauses, parks and drives. Per-bucket and per-hour
 * event counts come from countByHour and Durations, and the result is returned as a 200 JSON
 * response.
 */
package app.report;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.CacheEntryProvider;
import app.bridge.HttpResponse;
import app.bridge.HttpUtils;
import app.bridge.RootTask;
import app.device2.ChargeInterval;
import app.device2.DriveSession;
import app.device2.PauseSample;
import app.device2.ProbeTask;
import app.device2.SocSample;
import app.events.EventKind;
import app.events.RecordedEvent;
import app.storage.Asset;
import app.vehicle.ActionTask;
import app.device2.DriveLogs;
import app.vehicle.TaskRouter;
import app.vehicle.VehicleStatus;
import kotlin.jvm.internal.Intrinsics;

public final class ChargeReport {
    /**
     * Called with the window start and the current time, this returns DriveLogs: state holds pause
     * samples, samples holds charge and voltage samples, store holds charge intervals and cache
     * holds drive sessions.
     */
    public final TaskRouter statusSource;
    public final CacheEntryProvider eventSource;
    public final ActionTask sessionSource;
    public final RootTask socSource;
    public final RootTask voltsSource;
    public final boolean wholeVolts;
    /**
     * Supplies the current time in milliseconds. It sets the window end and closes any pause or
     * park that is still open.
     */
    public final q0.a_2 nowMillis;
    public final q0.a_2 cache;
    public final q0.a_2 timeZoneSource;

    /**
     * The current-time source, the clock used to age voltage readings and the time zone come from
     * fixed objects, not from parameters, so only the data sources and wholeVolts differ between
     * instances.
     */
    public ChargeReport(TaskRouter vehicleStatus, CacheEntryProvider eventEntry, ActionTask sessionEntry, RootTask soc, RootTask volts,
                        boolean wholeVolts) {
        q0.a_2 now = CurrentTimeMillisRef.currentTimeMillisRef;
        q0.a_2 cache = new ProbeTask(18);
        q0.a_2 zone = DefaultTimeZoneRef.defaultTimeZoneRef;
        this.statusSource = vehicleStatus;
        this.eventSource = eventEntry;
        this.sessionSource = sessionEntry;
        this.socSource = soc;
        this.voltsSource = volts;
        this.wholeVolts = wholeVolts;
        this.nowMillis = now;
        this.cache = cache;
        this.timeZoneSource = zone;
    }

    /**
     * Returns 24 counts, one per hour of the day in the report's time zone. For example, events at
     * 08:10 and 08:50 make index 8 equal to 2.
     */
    public final ArrayList countByHour(ArrayList events) {
        int[] counts = new int[24];
        Calendar calendar = Calendar.getInstance((TimeZone) this.timeZoneSource.a());
        for (Object next : events) {
            // The event's durationMs field is used as its timestamp here and everywhere else
            // events are placed in time.
            calendar.setTimeInMillis(((RecordedEvent) next).durationMs);
            // HOUR_OF_DAY is always 0 to 23, so the index never leaves the 24-slot array.
            counts[calendar.get(Calendar.HOUR_OF_DAY)]++;
        }
        ArrayList result = new ArrayList(24);
        int i = 0;
        while (i < 24) {
            result.add(counts[i]);
            i++;
        }
        return result;
    }

    public final HttpResponse buildReport(String query) throws JSONException {
        // Any value other than "day" or "month", including a missing one, becomes "week".
        String range = HttpUtils.getFormValue(query, "range");
        long nowMs = ((Number) this.nowMillis.a()).longValue();
        if (!Intrinsics.areEqual(range, "day") && !Intrinsics.areEqual(range, "month")) {
            range = "week";
        }
        Calendar calendar = Calendar.getInstance((TimeZone) this.timeZoneSource.a());
        calendar.setTimeInMillis(nowMs);
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the calendar now
        // sits at today's local midnight.
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        int daysBack = Intrinsics.areEqual(range, "month") ? 30 : 7;
        if (!Intrinsics.areEqual(range, "day")) {
            // Field 5 is DAY_OF_MONTH. For a week it moves back 1 - 7 = -6 days, so the window
            // covers today and the six days before it; a month goes back 29 days.
            calendar.add(5, 1 - daysBack);
        }
        ArrayList bucketStarts = new ArrayList();
        bucketStarts.add(calendar.getTimeInMillis());
        // The list always ends with bucketCount + 1 boundaries. A day gives 25 hourly starts, from
        // today's midnight to the next one, and a week gives 8 daily starts ending at tomorrow's
        // midnight.
        int bucketCount = Intrinsics.areEqual(range, "day") ? 24 : daysBack;
        for (int i = 0; i < bucketCount; i++) {
            calendar.add(Intrinsics.areEqual(range, "day") ? 11 : 5, 1);
            bucketStarts.add(calendar.getTimeInMillis());
        }
        long windowStart = ((Number) e0.m_2.O(bucketStarts)).longValue();
        // Everything the drive logs report is limited to what this call returns for windowStart up
        // to nowMs.
        DriveLogs driveHandler = (DriveLogs) this.statusSource.invoke2(windowStart, nowMs);
        List pauseSamples = (List) driveHandler.state;
        PendingValue socStored = (PendingValue) this.eventSource.get();
        PendingValue reportState = (PendingValue) this.sessionSource.call();
        // A missing report state or a null list leaves recordedEvents null. The events section and
        // the per-park event counts are then skipped instead of counted as zero.
        List reportEvents = reportState != null ? (List) reportState.value : null;
        List recordedEvents = null;
        if (reportEvents != null) {
            recordedEvents = new ArrayList();
            for (Object next : reportEvents) {
                if (((RecordedEvent) next).kind == EventKind.EVENT) {
                    recordedEvents.add(next);
                }
            }
        }
        ArrayList pauseRanges = new ArrayList();
        List socSamples = (List) driveHandler.samples;
        Long pauseStart = null;
        // Each run of paused samples becomes one range, from the first paused sample to the next
        // unpaused one. Repeated paused samples do not restart the range.
        for (PauseSample sample : (List<PauseSample>) pauseSamples) {
            if (sample.paused) {
                if (pauseStart == null) {
                    pauseStart = sample.atMs;
                }
            } else if (pauseStart != null) {
                long pauseStartMs = pauseStart.longValue();
                pauseRanges.add(new u0.f_2(pauseStartMs, sample.atMs));
                pauseStart = null;
            }
        }
        // A pause that is still active at the last sample is closed at the current time.
        if (pauseStart != null) {
            long pauseStartMs2 = pauseStart.longValue();
            pauseRanges.add(new u0.f_2(pauseStartMs2, nowMs));
        }
        JSONObject parks = new JSONObject().put("range", range).put("buckets", new JSONArray(bucketStarts));
        VehicleStatus vehicleStatus = (VehicleStatus) this.socSource.get();
        d0.b_2 voltsPair = (d0.b_2) this.voltsSource.get();
        double voltsValue;
        // Only a reading between 6 and 17 volts taken less than two minutes ago is reported.
        if (voltsPair != null && (voltsValue = ((Number) voltsPair.b).doubleValue()) == voltsValue && 6.0d <= voltsValue && voltsValue <= 17.0d) {
            // Age is measured against the cache clock, not nowMillis. A negative age, meaning a
            // timestamp ahead of that clock, is dropped like a stale reading, and the
            // self-equality test above rejects NaN.
            long age = ((Number) this.cache.a()).longValue() - ((Number) voltsPair.c).longValue();
            voltsPair = age < 0 || age >= 120000 ? null : voltsPair;
        } else {
            voltsPair = null;
        }
        JSONObject nowObj = new JSONObject().put("soc", Durations.orNull(vehicleStatus != null ? vehicleStatus.soc : null))
                .put("rangeKm", Durations.orNull(vehicleStatus != null ? vehicleStatus.rangeKm : null))
                .put("volts", Durations.orNull(voltsPair != null ? (Double) voltsPair.b : null));
        JSONObject report = parks.put("now", nowObj);
        JSONArray lows = new JSONArray();
        JSONArray paused = new JSONArray();
        // There is one bucket per pair of neighbouring boundaries, so the last boundary only
        // closes the final bucket. Each bucket is half-open: it includes its start and excludes
        // the next start.
        for (int bucket = 0; bucket < bucketStarts.size() - 1; bucket++) {
            ArrayList bucketSamples = new ArrayList();
            for (Object next2 : socSamples) {
                SocSample entry = (SocSample) next2;
                if (entry.timeMs >= ((Number) bucketStarts.get(bucket)).longValue() && entry.timeMs < ((Number) bucketStarts.get(bucket + 1)).longValue()) {
                    bucketSamples.add(next2);
                }
            }
            ArrayList lowVolts = new ArrayList();
            for (Object item : bucketSamples) {
                Double lowVolt = ((SocSample) item).minVolts;
                if (lowVolt != null) {
                    lowVolts.add(lowVolt);
                }
            }
            // Each bucket's low comes from the minVolts values of its own samples. Samples without
            // minVolts are left out.
            lows.put(Durations.orNull(e0.m_2.Z(lowVolts)));
            boolean hadPause = false;
            if (!pauseRanges.isEmpty()) {
                for (Object next3 : pauseRanges) {
                    u0.f_2 range2 = (u0.f_2) next3;
                    // A pause range overlaps the bucket if it starts before the next boundary and
                    // ends at or after this one. A pause from 10:30 to 11:10 marks day buckets 10
                    // and 11, and one ending exactly at a bucket start still marks that bucket.
                    if (range2.b < ((Number) bucketStarts.get(bucket + 1)).longValue() && range2.c >= ((Number) bucketStarts.get(bucket)).longValue()) {
                        hadPause = true;
                        break;
                    }
                }
            }
            paused.put(hadPause);
        }
        // The average uses every sample in the window, not one bucket, and only those whose volts
        // field is set.
        ArrayList poll = new ArrayList();
        for (Object next4 : socSamples) {
            Double volts = ((SocSample) next4).volts;
            if (volts != null) {
                poll.add(volts);
            }
        }
        JSONObject withBuckets = new JSONObject().put("low", lows).put("paused", paused);
        // "lowest" covers the minVolts of all samples in the window.
        ArrayList minVoltList = new ArrayList();
        for (Object next5 : socSamples) {
            Double minVoltValue = ((SocSample) next5).minVolts;
            if (minVoltValue != null) {
                minVoltList.add(minVoltValue);
            }
        }
        JSONObject withLowest = withBuckets.put("lowest", Durations.orNull(e0.m_2.Z(minVoltList)));
        Double averageVolts = null;
        // The average is the sum of the collected volts divided by how many there are. It stays
        // null when no sample had volts.
        if (!poll.isEmpty()) {
            int sum = 0;
            double total = 0.0d;
            for (Object next6 : poll) {
                total += ((Number) next6).doubleValue();
                sum++;
                if (sum < 0) {
                    e0.n_2.A();
                    throw null;
                }
            }
            averageVolts = sum == 0 ? Double.NaN : total / sum;
        }
        JSONObject withAverage = withLowest.put("average", Durations.orNull(averageVolts));
        ArrayList maxVoltList = new ArrayList();
        for (Object next7 : socSamples) {
            Double maxVoltValue = ((SocSample) next7).maxVolts;
            if (maxVoltValue != null) {
                maxVoltList.add(maxVoltValue);
            }
        }
        // "highest" is a running Math.max seeded with the first maxVolts value. It is null when no
        // sample has maxVolts.
        Iterator maxIterator = maxVoltList.iterator();
        Double maxVolt = maxIterator.hasNext() ? Double.valueOf(((Number) maxIterator.next()).doubleValue()) : null;
        if (maxVolt != null) {
            double bestVolt = maxVolt.doubleValue();
            while (maxIterator.hasNext()) {
                bestVolt = Math.max(bestVolt, ((Number) maxIterator.next()).doubleValue());
            }
            maxVolt = bestVolt;
        }
        JSONObject withHighest = withAverage.put("highest", Durations.orNull(maxVolt));
        JSONObject withVolts = report.put("volts", withHighest);
        long oldestBucket = ((Number) e0.m_2.U(bucketStarts)).longValue();
        // The charge series steps every 5 minutes for a day, every hour for a week and every 4
        // hours for a month. That gives 288, 168 and 180 slots for spans of 1, 7 and 30 days.
        long stepMs = Intrinsics.areEqual(range, "day") ? 300000L : Intrinsics.areEqual(range, "week") ? 3600000L : 14400000L;
        // This is a ceiling division: a span that is not a whole number of steps still gets a slot
        // for its partial step.
        int socSteps = (int) (((oldestBucket - windowStart) + stepMs - 1) / stepMs);
        Object[] values = new Integer[socSteps];
        for (SocSample entry2 : (List<SocSample>) socSamples) {
            // Samples before windowStart or beyond the last slot are dropped. When several samples
            // fall in one slot, the last one in list order wins, and slots with no percent stay
            // null.
            int index = (int) ((entry2.timeMs - windowStart) / stepMs);
            if (index >= 0 && index < socSteps) {
                Integer socValue = entry2.percent;
                if (socValue != null) {
                    values[index] = socValue;
                }
            }
        }
        JSONArray socArray = new JSONArray();
        for (int step = 0; step < socSteps; step++) {
            socArray.put(Durations.orNull((Number) values[step]));
        }
        JSONObject withSoc = withVolts.put("soc", new JSONObject().put("startMs", windowStart).put("stepMs", stepMs)
                .put("values", socArray));
        ArrayList recentSamples = new ArrayList();
        for (Object next8 : pauseSamples) {
            // Only pause samples at or after windowStart are listed, while the pause ranges above
            // use every returned sample.
            if (((PauseSample) next8).atMs >= windowStart) {
                recentSamples.add(next8);
            }
        }
        JSONArray pauseArray = new JSONArray();
        e0.c0_2 pauseGroups = e0.m_2.I(recentSamples);
        Iterator pauseIterator = pauseGroups.iterator();
        // Walk the reversed view from newest to oldest.
        while (true) {
            // The backing ListIterator is read through field c and walked with previous() until
            // hasPrevious() is false.
            ListIterator reversedPauses = ((e0.a0_2) pauseIterator).c;
            if (!reversedPauses.hasPrevious()) {
                break;
            }
            PauseSample sample2 = (PauseSample) reversedPauses.previous();
            pauseArray.put(new JSONObject().put("atMs", sample2.atMs).put("paused", sample2.paused).put("reason", sample2.reason));
        }
        JSONObject withPauses = withSoc.put("pauses", pauseArray);
        List dayPauses = (List) driveHandler.store;
        ArrayList recentPauses = new ArrayList();
        for (Object next9 : dayPauses) {
            ChargeInterval pause = (ChargeInterval) next9;
            Long end = pause.endMs;
            // A park with no end is treated as running until now, so it is kept whenever it is
            // still open.
            long endMs = end != null ? end.longValue() : nowMs;
            if (endMs >= windowStart) {
                recentPauses.add(next9);
            }
        }
        JSONArray pauseIntervals = new JSONArray();
        e0.c0_2 pauseIntervalGroups = e0.m_2.I(recentPauses);
        Iterator intervalIterator = pauseIntervalGroups.iterator();
        while (true) {
            ListIterator reversedIntervals = ((e0.a0_2) intervalIterator).c;
            if (!reversedIntervals.hasPrevious()) {
                break;
            }
            ChargeInterval driveSession = (ChargeInterval) reversedIntervals.previous();
            Long end2 = driveSession.endMs;
            // Despite its name, endValue holds the park's start and serves as the lower bound for
            // its event count.
            long endValue = driveSession.startMs;
            long endMs2 = end2 != null ? end2.longValue() : nowMs;
            JSONObject pauseObj = new JSONObject().put("startMs", endValue).put("endMs", Durations.orNull(driveSession.endMs))
                    .put("socStart", Durations.orNull(driveSession.socStart)).put("socEnd", Durations.orNull(driveSession.socEnd))
                    .put("lowVolts", Durations.orNull(driveSession.lowVolts)).put("watchedMs", Durations.orNull(driveSession.watchedMs));
            Integer eventCount = null;
            if (recordedEvents != null) {
                int eventsInPause = 0;
                for (Object next10 : recordedEvents) {
                    long eventMs = ((RecordedEvent) next10).durationMs;
                    // Events are counted in the half-open span from the park's start up to its
                    // end, or up to now while it is open.
                    if (eventMs >= endValue && eventMs < endMs2) {
                        eventsInPause++;
                        if (eventsInPause < 0) {
                            e0.n_2.A();
                            throw null;
                        }
                    }
                }
                eventCount = eventsInPause;
            }
            JSONObject pauseItem = pauseObj.put("events", Durations.orNull(eventCount));
            pauseIntervals.put(pauseItem);
        }
        JSONObject withParks = withPauses.put("parks", pauseIntervals);
        JSONArray driveArray = new JSONArray();
        // Drive sessions are listed as returned, with no extra filtering against windowStart.
        e0.c0_2 driveGroups = e0.m_2.I((List) driveHandler.cache);
        Iterator driveIterator = driveGroups.iterator();
        while (true) {
            ListIterator reversedDrives = ((e0.a0_2) driveIterator).c;
            if (!reversedDrives.hasPrevious()) {
                break;
            }
            DriveSession session = (DriveSession) reversedDrives.previous();
            JSONObject driveObj = new JSONObject().put("startMs", session.startMs).put("endMs", session.endMs)
                    .put("recordedMs", Durations.orNull(session.recordedMs)).put("longestGapMs", Durations.orNull(session.longestGapMs));
            driveArray.put(driveObj);
        }
        JSONObject withDrives = withParks.put("drives", driveArray);
        PendingValue clipStored = socStored;
        JSONObject clips = null;
        List clipAssets;
        // The clips section is built only when stored clips and their list exist, and it is
        // otherwise passed to Durations.orNull as null.
        if (socStored != null && (clipAssets = (List) clipStored.value) != null) {
            JSONObject clipsObj = new JSONObject();
            ArrayList clipTimes = new ArrayList();
            for (Object next11 : clipAssets) {
                clipTimes.add(((Asset) next11).durationMs);
            }
            // Clip timestamps are counted against the same bucket boundaries as the charts above.
            ArrayList clipBuckets = Durations.bucketCounts(bucketStarts, clipTimes);
            JSONObject clipsWithCounts = clipsObj.put("counts", new JSONArray(clipBuckets));
            Long oldestClip = null;
            Iterator clipIterator = clipAssets.iterator();
            // oldestMs is the smallest clip timestamp, found by compareTo. It stays null when the
            // list is empty.
            if (clipIterator.hasNext()) {
                oldestClip = ((Asset) clipIterator.next()).durationMs;
                while (clipIterator.hasNext()) {
                    Long timestamp = ((Asset) clipIterator.next()).durationMs;
                    if (((Comparable) oldestClip).compareTo(timestamp) > 0) {
                        oldestClip = timestamp;
                    }
                }
            }
            clips = clipsWithCounts.put("oldestMs", Durations.orNull(oldestClip));
        }
        JSONObject withClips = withDrives.put("clips", Durations.orNull(clips));
        JSONObject eventBuckets = null;
        if (recordedEvents != null) {
            ArrayList eventsInRange = new ArrayList();
            for (Object next12 : recordedEvents) {
                RecordedEvent recorded = (RecordedEvent) next12;
                // Only events between the window bounds taken from bucketStarts feed the
                // per-bucket and per-hour counts.
                if (recorded.durationMs >= ((Number) e0.m_2.O(bucketStarts)).longValue()
                        && recorded.durationMs < ((Number) e0.m_2.U(bucketStarts)).longValue()) {
                    eventsInRange.add(next12);
                }
            }
            ArrayList personEvents = new ArrayList();
            for (Object next13 : eventsInRange) {
                // "seen" must match the exact strings "person" or "vehicle". Events with any other
                // value are counted in neither series.
                if (Intrinsics.areEqual(((RecordedEvent) next13).seen, "person")) {
                    personEvents.add(next13);
                }
            }
            ArrayList vehicleEvents = new ArrayList();
            for (Object next14 : eventsInRange) {
                if (Intrinsics.areEqual(((RecordedEvent) next14).seen, "vehicle")) {
                    vehicleEvents.add(next14);
                }
            }
            JSONObject eventsObj = new JSONObject();
            ArrayList personTimes = new ArrayList();
            for (Object next15 : personEvents) {
                personTimes.add(((RecordedEvent) next15).durationMs);
            }
            ArrayList personBuckets = Durations.bucketCounts(bucketStarts, personTimes);
            JSONObject eventsWithPerson = eventsObj.put("person", new JSONArray(personBuckets));
            ArrayList vehicleTimes = new ArrayList();
            for (Object next16 : vehicleEvents) {
                vehicleTimes.add(((RecordedEvent) next16).durationMs);
            }
            ArrayList vehicleBuckets = Durations.bucketCounts(bucketStarts, vehicleTimes);
            JSONObject eventsWithVehicle = eventsWithPerson.put("vehicle", new JSONArray(vehicleBuckets));
            // The hourly histograms ignore day boundaries, so a week's events at 08:00 on
            // different days all land in index 8.
            JSONObject eventsWithPersonHours = eventsWithVehicle.put("personHours", new JSONArray(countByHour(personEvents)));
            eventBuckets = eventsWithPersonHours.put("vehicleHours", new JSONArray(countByHour(vehicleEvents)));
        }
        JSONObject finalReport = withClips.put("events", Durations.orNull(eventBuckets)).put("wholeVolts", this.wholeVolts)
                .put("pending", (reportState != null && reportState.pending) || (socStored != null && socStored.pending));
        String jsonText = finalReport.toString();
        byte[] bodyBytes = jsonText.getBytes(x0.a_2.a);
        // The report is always sent with status 200 and an application/json body.
        return new HttpResponse(200, "application/json", bodyBytes, null, null, 24);
    }
}
