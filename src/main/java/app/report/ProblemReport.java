/*
 * Builds the weekly known-problems report from a parsed log timeline. summarize keeps the entries
 * of the last seven days and counts the lines that fit the rule table, using matches for each test
 * and addCount for each count line. It then adds derived paragraphs for parked power, parked
 * coverage, camera outages, drives, turn indications, optional Wi-Fi trace lines and crashes. All
 * lines collect in one insertion-ordered map from area name to its lines, so areas appear in the
 * order they were first given a line. The result is one paragraph per area, or a single fallback
 * paragraph when the timeline is missing or nothing was found.
 */
package app.report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * Counts the known problems of the last week in Strike's log, one paragraph per area.
 */
public abstract class ProblemReport {

    /** One week in milliseconds. */
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /** The version named by an update or install line. */
    public static final x0.i_2 updatePattern = new x0.i_2(
            "^Strike was updated from \\S+ to (\\S+)$|^Strike (\\S+) is installed$");

    /**
     * The expression captures a date and time to the second in group 1 and, after exactly two
     * spaces, the rest of the line in group 2.
     */
    public static final x0.i_2 logLinePattern = new x0.i_2("^(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}) {2}(.*)$");

    /**
     * Every part is optional: group 1 is hours, group 2 minutes and group 3 seconds. So "longest
     * gap 1h 2m 3s", "longest gap 2m" and "longest gap 45s" all fit, and summarize reads a missing
     * group as zero.
     */
    public static final x0.i_2 longestGapPattern = new x0.i_2("longest gap (?:(\\d+)h )?(?:(\\d+)m ?)?(?:(\\d+)s)?");

    /**
     * Group 1 holds the restart count. In the drive paragraph, a drive whose gap is 10 s or less
     * is still flagged when this count is above zero.
     */
    public static final x0.i_2 restartCountPattern = new x0.i_2("(\\d+) recorder restarts");

    /**
     * Group 1 is the chip load and group 2 the app's own load, both whole percents. The drive
     * paragraph reports the middle sample of each over the drives that logged them.
     */
    public static final x0.i_2 chipBusyPattern = new x0.i_2("chip busy (\\d+) %, Strike (\\d+) %");

    /**
     * Only a message that starts with "left" or "right" indication can fit, because of the leading
     * anchor. Group 1 is the number of dark gaps held during that indication.
     */
    public static final x0.i_2 darkGapPattern = new x0.i_2("^(?:left|right) indication over: (\\d+) dark gaps held");

    /**
     * Each entry carries the area, summary, tag, pattern and optional level that summarize and
     * matches read. Entries with equal area and summary, such as the two "may not restart by
     * itself" rules with different tags, are merged so a line fitting both is counted once. Table
     * order sets the order of areas and of count lines within an area.
     */
    public static final List<ProblemRule> problemRules = e0.n_2.w(new ProblemRule[]{
            new ProblemRule("Head unit", "restarted fully", "Start",
                    new x0.i_2("^the head unit restarted fully"), null),
            new ProblemRule("Head unit", "Android restarted without a full restart", "Start",
                    new x0.i_2("^Android restarted without"), null),
            new ProblemRule("Auto-start", "the car dropped Strike from its restart list, Strike put it back", "Daemon",
                    new x0.i_2("no longer set to restart after a head unit restart"), null),
            new ProblemRule("Auto-start", "Strike may not restart by itself", "Daemon",
                    new x0.i_2("may not restart by itself"), null),
            new ProblemRule("Auto-start", "Strike may not restart by itself", "Autostart",
                    new x0.i_2("may not restart by itself"), null),
            new ProblemRule("Camera", "no frames, so the camera was reopened", "Daemon",
                    new x0.i_2("sent no frames in|the camera went quiet for"), null),
            new ProblemRule("Camera", "BYD's camera service did not come back within the quick reopens", "Daemon",
                    new x0.i_2("camera service did not come back within"), null),
            new ProblemRule("Camera", "DiLink 5 capture program stopped", "Daemon",
                    new x0.i_2("capture program stopped; reopening"), null),
            new ProblemRule("Camera", "the DiLink 5 capture program did not let go of the cameras cleanly", "Camera",
                    new x0.i_2("capture program (was stopped by force|ended with code \\d+ while letting go)"), null),
            new ProblemRule("Camera", "the DiLink 5 capture program did not let go of the cameras cleanly", "daemon",
                    new x0.i_2("^the capture program was stopped by force"), null),
            new ProblemRule("Camera", "a camera refused to start", "Camera",
                    new x0.i_2("refused to start preview"), null),
            new ProblemRule("Camera", "a camera refused to start", "Daemon",
                    new x0.i_2("did not start; trying raw camera"), null),
            new ProblemRule("Camera", "BYD's camera server stopped", "Camera",
                    new x0.i_2("camera server stopped"), null),
            new ProblemRule("Recording", "the encoder produced no video", "Encoder",
                    new x0.i_2("produced no video"), null),
            new ProblemRule("Recording", "the encoder stopped answering", "Encoder",
                    new x0.i_2("encoder stopped answering"), null),
            new ProblemRule("Recording", "the recorder stopped and was restarted", "watchdog",
                    new x0.i_2("recorder stopped; watchdog restarted"), null),
            new ProblemRule("Recording", "clips cut off mid-write", "Clip",
                    new x0.i_2("cut off mid-write"), null),
            new ProblemRule("Recording", "a clip could not be written", "Clip",
                    new x0.i_2("stopped writing after|could not be finished|^cannot write "), null),
            new ProblemRule("Recording", "microphone not ready at the start", "Recorder",
                    new x0.i_2("microphone not ready"), null),
            new ProblemRule("Recording", "power to recover the recorder was not held", "Daemon",
                    new x0.i_2("did not take the recorder recovery power hold|No dashboard response to the recorder recovery power request"), null),
            new ProblemRule("Storage", "the card stopped answering", "Card",
                    new x0.i_2("stopped answering \\("), null),
            new ProblemRule("Storage", "the card reader hung", "Card",
                    new x0.i_2("card reader at .* is hung"), null),
            new ProblemRule("Storage", "storage could not be verified", "Card",
                    new x0.i_2("Could not verify storage"), null),
            new ProblemRule("Storage", "a parked wake was asked to bring the card back", "Card",
                    new x0.i_2("requesting a parked wake"), null),
            new ProblemRule("ADB", "the car switched ADB off and Strike turned it back on", "Shell",
                    new x0.i_2("turned ADB back on"), null),
            new ProblemRule("ADB", "the ADB port closed", "AdbWatch",
                    new x0.i_2("^(?!first look).*ADB port closed"), null),
            new ProblemRule("Wi-Fi", "Wi-Fi lost while the app was open", "AdbWatch",
                    new x0.i_2("Wi-Fi lost"), null),
            new ProblemRule("Wi-Fi", "parked Wi-Fi could not be switched on", "Wi-Fi",
                    new x0.i_2("Could not enable parked Wi-Fi"), null),
            // Only counted at WARN level.
            new ProblemRule("Remote access", "Strike Services could not be reached", "Online",
                    new x0.i_2("Cannot connect to Strike Services"), "WARN"),
            new ProblemRule("Report", "a report could not be sent to Strike", "Report",
                    new x0.i_2("could not send the report"), null),
            new ProblemRule("Turn window", "a turn window frame was late", "FrameBus",
                    new x0.i_2("^turn left its frame"), null),
            new ProblemRule("Turn window", "the turn window stayed off for a drive, too slow", "TurnCamera",
                    new x0.i_2("drew too slowly"), null),
            new ProblemRule("Surveillance", "the first frame was black, rails may not be held", "Sentry",
                    new x0.i_2("first frame is black"), null),
            new ProblemRule("Surveillance", "the detector had no frame yet", "Sentry",
                    new x0.i_2("has not given the detector a frame"), null),
            new ProblemRule("Parked", "the car refused every parked power write", "Rails",
                    new x0.i_2("^holding parked power .*, 0 of \\d+ rail writes landed"), null),
            new ProblemRule("Display", "no system font covers the deterrent text", "Fonts",
                    new x0.i_2("no system font covers"), null),
            // Only counted at WARN level.
            new ProblemRule("Display", "a screen was slow to show", "Home",
                    new x0.i_2("showed \\d+ ms after it was pressed"), "WARN")});

    /**
     * The paragraphs of the report, one per area; when the log could not be
     * read at all, a single paragraph saying so.
     */
    public static final List<String> summarize(TimelineIndex timeline, String chronologicalText,
                                               long nowMillis, TimeZone carZone) {
        // A null timeline means the log could not be read. The distinct paragraph keeps this case
        // from reading like a week with no problems.
        if (timeline == null) {
            return Collections.singletonList("Strike's log" + "\n" + "could not be read, so nothing below is counted from it");
        }

        // The size of this set becomes the crash line near the end. It is not filtered to the
        // week.
        LinkedHashSet crashes = timeline.seen;
        ArrayList<LogEntry> entries = timeline.events;
        // Count lines show the last occurrence to the minute in the car's time zone, not the
        // device default.
        SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        minuteFormat.setTimeZone(carZone);
        // The window is the seven days before nowMillis. For example, nowMillis 1,000,000,000
        // gives windowStart 395,200,000.
        long windowStart = nowMillis - WEEK_MILLIS;
        ArrayList<LogEntry> recent = new ArrayList<>();
        for (LogEntry entry : entries) {
            // The bound is inclusive, so an entry stamped exactly at windowStart is kept.
            if (entry.timestamp >= windowStart) {
                recent.add(entry);
            }
        }
        // Daemon lines matching the boot pattern are not counted as problems.
        ArrayList<LogEntry> entriesUnlessBoot = new ArrayList<>();
        for (LogEntry entry : recent) {
            // An entry is dropped only when it passes both the "daemon" tag test and the boot-line
            // pattern. Boot-like text under any other tag stays countable.
            if (r0.h_2.a(entry.tag, "daemon") && LogAnalysis.bootLinePattern.a(entry.message)) {
                continue;
            }
            entriesUnlessBoot.add(entry);
        }

        // The last update or install line, searched over the whole log.
        LogEntry updateEntry = null;
        // The search walks backwards, so the first hit is the most recent update or install line.
        // It covers the whole log, so the installed version is known even when the update came
        // before the week.
        ListIterator<LogEntry> iterator = entries.listIterator(entries.size());
        while (iterator.hasPrevious()) {
            LogEntry candidate = iterator.previous();
            if (updatePattern.e(candidate.message)) {
                updateEntry = candidate;
                break;
            }
        }
        String installedTag = null;
        if (updateEntry != null) {
            x0.f_2 match = updatePattern.b(updateEntry.message);
            if (match != null) {
                // The two alternatives each hold one capture group, so only one of them carries
                // text. The loop keeps the first non-empty group value as the installed version.
                Iterator groups = e0.m_2.M(match.a()).iterator();
                while (groups.hasNext()) {
                    String version = (String) groups.next();
                    if (version.length() > 0) {
                        installedTag = version;
                        break;
                    }
                }
            }
        }
        // The update time counts only when it lies inside the week.
        Long installedAt = null;
        if (updateEntry != null) {
            long timestamp = updateEntry.timestamp;
            // This test is strict, unlike the inclusive entry filter. An update before the week
            // leaves installedAt null, which turns off every "since the update" count, while
            // installedTag may still be set.
            if (timestamp > windowStart) {
                installedAt = timestamp;
            }
        }

        // Maps each area name to its growing list of lines. Insertion order here becomes paragraph
        // order in the result.
        LinkedHashMap areas = new LinkedHashMap();
        // Rules sharing an area and summary are counted together, each line once.
        LinkedHashMap ruleGroups = new LinkedHashMap();
        for (ProblemRule rule : problemRules) {
            d0.b_2 key = new d0.b_2(rule.area, rule.summary);
            Object rules = ruleGroups.get(key);
            if (rules == null) {
                rules = new ArrayList();
                ruleGroups.put(key, rules);
            }
            ((List) rules).add(rule);
        }
        for (Object item : ruleGroups.entrySet()) {
            Map.Entry group = (Map.Entry) item;
            d0.b_2 key = (d0.b_2) group.getKey();
            List rules = (List) group.getValue();
            String area = (String) key.b;
            String summary = (String) key.c;
            ArrayList<LogEntry> matched = new ArrayList<>();
            // For each entry, the inner loop stops at the first rule of the group that fits. An
            // entry is therefore added once even when several rules of the group match it.
            for (LogEntry entry : entriesUnlessBoot) {
                if (!rules.isEmpty()) {
                    for (Object rule : rules) {
                        if (matches((ProblemRule) rule, entry)) {
                            matched.add(entry);
                            break;
                        }
                    }
                }
            }
            // When no entry matched, times stays empty and addCount returns at once. A rule with
            // no hits adds no line and does not create its area.
            ArrayList times = new ArrayList(e0.o_2.C(matched));
            for (LogEntry entry : matched) {
                times.add(Long.valueOf(entry.timestamp));
            }
            addCount(installedAt, areas, installedTag, minuteFormat, area, summary, times);
        }

        ArrayList powerNotes = new ArrayList();
        // Sightings are taken from the week's entries only. A sighting whose text passes the
        // "reboot" test counts as a parked reboot; any other, including one with null text, counts
        // as going off after switch-off.
        ArrayList powerLines = PowerLogParser.findRecorderSightings(recent);
        ArrayList rebootSeen = new ArrayList();
        ArrayList offSeen = new ArrayList();
        for (Object item : powerLines) {
            MatchedLine line = (MatchedLine) item;
            String text = line.text;
            if (text != null && x0.t_2.B(text, "reboot", false)) {
                rebootSeen.add(line);
            } else {
                offSeen.add(line);
            }
        }
        List offEvents = PowerLogParser.sortedDurations(offSeen);
        // The line is added only when the duration list is non-empty, and the size of that list is
        // the count shown.
        if (!offEvents.isEmpty()) {
            powerNotes.add("head unit went off after switch-off: " + offEvents.size() + " ("
                    + PowerLogParser.joinCounts(offSeen) + "), Strike's last sign "
                    + PowerLogParser.formatSwitchOffRange(offEvents));
        }
        List rebootEvents = PowerLogParser.sortedDurations(rebootSeen);
        if (!rebootEvents.isEmpty()) {
            ArrayList backWithin = new ArrayList();
            for (Object item : rebootSeen) {
                // Group 3 of each reboot sighting's match is read as an uptime. Sightings where
                // this gives null are left out of backWithin.
                Long duration = PowerLogParser.parseUptimeMillis(
                        (String) ((e0.c0_2) ((MatchedLine) item).match.a()).get(3));
                if (duration != null) {
                    backWithin.add(duration);
                }
            }
            // The "back within" part appears only when at least one uptime was read. Otherwise the
            // reboot line ends after the time range.
            String backNote = backWithin.isEmpty() ? ""
                    : ", back within " + e0.z_2.z(((Number) e0.m_2.X(backWithin)).longValue()) + " each time";
            powerNotes.add("head unit rebooted while parked: " + rebootEvents.size() + " ("
                    + PowerLogParser.joinCounts(rebootSeen) + "), " + PowerLogParser.formatSwitchOffRange(rebootEvents)
                    + backNote);
        }
        LogEntry lastRailsEntry = null;
        // Searches the week from the end, so only the most recent Rails line containing "sent no
        // rail writes: " is reported.
        ListIterator<LogEntry> recentIterator = recent.listIterator(recent.size());
        while (recentIterator.hasPrevious()) {
            LogEntry candidate = recentIterator.previous();
            if (r0.h_2.a(candidate.tag, "Rails") && x0.l_2.D(candidate.message, "sent no rail writes: ", false)) {
                lastRailsEntry = candidate;
                break;
            }
        }
        // No note is added when no such line exists in the week.
        if (lastRailsEntry != null) {
            String message = lastRailsEntry.message;
            powerNotes.add("Strike cannot hold parked power: "
                    .concat(x0.l_2.g0(message, "sent no rail writes: ", message)));
        }
        ArrayList switchOffWindows = PowerLogParser.parseSwitchOffWindows(recent);
        // The longest sleep is the largest end minus start among the windows. For example, windows
        // of 2 h and 5 h report a count of 2 and a longest of 5 h.
        if (!switchOffWindows.isEmpty()) {
            int count = switchOffWindows.size();
            Iterator windows = switchOffWindows.iterator();
            if (!windows.hasNext()) {
                throw new NoSuchElementException();
            }
            TimeSpan2 first = (TimeSpan2) windows.next();
            long longestSleep = first.endMs - first.startMs;
            while (windows.hasNext()) {
                TimeSpan2 next = (TimeSpan2) windows.next();
                long length = next.endMs - next.startMs;
                if (longestSleep < length) {
                    longestSleep = length;
                }
            }
            powerNotes.add("head unit slept: " + count + ", longest " + e0.z_2.z(longestSleep));
        }
        // The wake episodes are built from the sleep windows found above, so this call has to come
        // after parseSwitchOffWindows. The note reports their count and the largest awakeMillis.
        ArrayList wakes = PowerLogParser.buildSleepEpisodes(recent, switchOffWindows);
        if (!wakes.isEmpty()) {
            int count = wakes.size();
            Iterator wakeIterator = wakes.iterator();
            if (!wakeIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            long longestAwake = ((AwakeSpan) wakeIterator.next()).awakeMillis;
            while (wakeIterator.hasNext()) {
                long awake = ((AwakeSpan) wakeIterator.next()).awakeMillis;
                if (longestAwake < awake) {
                    longestAwake = awake;
                }
            }
            powerNotes.add("the car started the head unit while off: " + count + ", longest awake "
                    + e0.z_2.z(longestAwake));
        }
        // Power notes go after any Parked count lines already present, or start the Parked area
        // when the rules produced none.
        if (!powerNotes.isEmpty()) {
            Object parkedLines = areas.get("Parked");
            if (parkedLines == null) {
                parkedLines = new ArrayList();
                areas.put("Parked", parkedLines);
            }
            e0.t_2.E((Collection) parkedLines, powerNotes);
        }

        // Parked coverage of the parks that ended within the week.
        List parks = (List) timeline.timeLabels.a();
        ArrayList recentParks = new ArrayList();
        for (Object item : parks) {
            if (((WakeEpisode) item).endMillis >= windowStart) {
                recentParks.add(item);
            }
        }
        String parkedParagraph;
        if (recentParks.isEmpty()) {
            parkedParagraph = null;
        } else {
            long parkedMillis = 0L;
            for (Object item : recentParks) {
                // Parked time is the sum of the park durations, and watched time is the sum of
                // their stretch totals. For example, parks of 10 h and 4 h with 7 h and 4 h
                // watched give "watched 11h of 14h"-style figures.
                parkedMillis = ((WakeEpisode) item).durationMillis() + parkedMillis;
            }
            long watchedMillis = 0L;
            for (Object item : recentParks) {
                watchedMillis += ((WakeEpisode) item).totalStretchMillis;
            }
            ArrayList allStretches = new ArrayList();
            for (Object item : recentParks) {
                e0.t_2.E(allStretches, ((WakeEpisode) item).mergedStretches);
            }
            // Picks the longest merged stretch by duration across all kept parks. The strict
            // comparison keeps the earlier one on ties, and null is the result when no park has a
            // stretch.
            Iterator stretches = allStretches.iterator();
            ElapsedSpan longest;
            if (!stretches.hasNext()) {
                longest = null;
            } else {
                longest = (ElapsedSpan) stretches.next();
                if (stretches.hasNext()) {
                    long longestMillis = longest.duration();
                    do {
                        ElapsedSpan next = (ElapsedSpan) stretches.next();
                        long nextMillis = next.duration();
                        if (longestMillis < nextMillis) {
                            longest = next;
                            longestMillis = nextMillis;
                        }
                    } while (stretches.hasNext());
                }
            }
            // A blind stretch under a second is not named.
            ElapsedSpan blindStretch = longest;
            // A stretch under one second is treated as no stretch. This drops the blind note and
            // also suppresses the "mostly" setup note below.
            if (blindStretch == null || blindStretch.duration() < 1000L) {
                blindStretch = null;
            }
            ArrayList sinceCut;
            // The since-update split needs both the in-week update time and the version. Only
            // parks that started at or after the update are included, so a park spanning the
            // update is left out.
            if (installedAt != null && installedTag != null) {
                sinceCut = new ArrayList();
                for (Object item : recentParks) {
                    if (((WakeEpisode) item).startMillis >= installedAt) {
                        sinceCut.add(item);
                    }
                }
            } else {
                sinceCut = null;
            }
            String watched = e0.z_2.z(watchedMillis);
            String parked = e0.z_2.z(parkedMillis);
            String coverage = Durations.percent(watchedMillis, parkedMillis);
            String parkCount = Durations.parks(recentParks.size());
            String blindNote = blindStretch == null
                    ? "" : ", longest blind stretch " + e0.z_2.z(blindStretch.duration());
            d0.e_2 mostSetup = (d0.e_2) e0.m_2.P(Durations.setups(recentParks));
            // The setup note appears only when both a setup value and a named blind stretch exist.
            String setupNote = mostSetup != null && blindStretch != null ? ", mostly " + mostSetup.b : "";
            String cutNote;
            if (sinceCut != null) {
                long sinceParked = 0L;
                for (Object item : sinceCut) {
                    sinceParked = ((WakeEpisode) item).durationMillis() + sinceParked;
                }
                String sinceCoverage;
                if (sinceCut.isEmpty()) {
                    // When the update fell inside the week but no kept park started after it, "no
                    // park yet" stands in for the percent.
                    sinceCoverage = "no park yet";
                } else {
                    long sinceWatched = 0L;
                    for (Object item : sinceCut) {
                        sinceWatched += ((WakeEpisode) item).totalStretchMillis;
                    }
                    sinceCoverage = Durations.percent(sinceWatched, sinceParked) + " of " + e0.z_2.z(sinceParked)
                            + " over " + Durations.parks(sinceCut.size());
                }
                cutNote = "; since the update to " + installedTag + ": " + sinceCoverage;
            } else {
                cutNote = "";
            }
            // Joins the totals, park count and the optional blind, setup and since-update notes
            // into one line, which ends by pointing to the per-park coverage.
            parkedParagraph = "watched " + watched + " of " + parked + " parked (" + coverage + ") over "
                    + parkCount + blindNote + setupNote + cutNote + "; each park is under Parked coverage";
        }
        // The coverage line is inserted at index 0, so it leads the Parked paragraph ahead of the
        // rule counts and power notes.
        if (parkedParagraph != null) {
            Object parkedLines = areas.get("Parked");
            if (parkedLines == null) {
                parkedLines = new ArrayList();
                areas.put("Parked", parkedLines);
            }
            ((List) parkedLines).add(0, parkedParagraph);
        }

        // Camera outages that started within the week.
        List outages = (List) timeline.sortedKeys.a();
        ArrayList recentOutages = new ArrayList();
        for (Object item : outages) {
            if (((TimeSpan) item).start >= windowStart) {
                recentOutages.add(item);
            }
        }
        String outageParagraph;
        if (recentOutages.isEmpty()) {
            outageParagraph = null;
        } else {
            int never = 0;
            for (Object item : recentOutages) {
                // An outage whose span is not closed counts as never having come back.
                if (!((TimeSpan) item).closed) {
                    never++;
                }
            }
            Iterator outageIterator = recentOutages.iterator();
            if (!outageIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            // The longest outage is chosen by activeTime, not by end minus start.
            long longestOutage = ((TimeSpan) outageIterator.next()).activeTime();
            while (outageIterator.hasNext()) {
                long duration = ((TimeSpan) outageIterator.next()).activeTime();
                if (longestOutage < duration) {
                    longestOutage = duration;
                }
            }
            // A single outage reads "once"; otherwise the count is followed by "times".
            outageParagraph = "the camera gave no pictures "
                    + (recentOutages.size() == 1 ? "once" : recentOutages.size() + " times")
                    + ", longest " + e0.z_2.z(longestOutage) + ReopenLogs.withSleepNote(" ", recentOutages)
                    + ", " + never + " never came back; each one is under Camera outages";
        }
        // The outage line is inserted at index 0 ahead of the Camera rule counts.
        if (outageParagraph != null) {
            Object cameraLines = areas.get("Camera");
            if (cameraLines == null) {
                cameraLines = new ArrayList();
                areas.put("Camera", cameraLines);
            }
            ((List) cameraLines).add(0, outageParagraph);
        }

        // One summary line per finished drive.
        ArrayList<LogEntry> drives = new ArrayList<>();
        // Drive lines come from the week's entries without boot lines. Each must pass both the
        // "Drive" tag test and the "drive " text test.
        for (LogEntry entry : entriesUnlessBoot) {
            if (r0.h_2.a(entry.tag, "Drive") && x0.t_2.B(entry.message, "drive ", false)) {
                drives.add(entry);
            }
        }
        String driveParagraph;
        if (drives.isEmpty()) {
            driveParagraph = null;
        } else {
            int withGaps = 0;
            for (LogEntry drive : drives) {
                x0.f_2 gapMatch = longestGapPattern.b(drive.message);
                long gapSeconds;
                // The gap in seconds is hours times 3600 plus minutes times 60 plus seconds. For
                // example, "longest gap 1m 5s" gives 65 s and is counted.
                if (gapMatch != null) {
                    Long hours = x0.s_2.t((String) ((e0.c0_2) gapMatch.a()).get(1));
                    // A null result from any group is taken as zero, and a message without a gap
                    // phrase gives 0 s.
                    long hourSeconds = (hours != null ? hours.longValue() : 0L) * 3600;
                    Long minutes = x0.s_2.t((String) ((e0.c0_2) gapMatch.a()).get(2));
                    long minuteSeconds = (minutes != null ? minutes.longValue() : 0L) * 60 + hourSeconds;
                    Long seconds = x0.s_2.t((String) ((e0.c0_2) gapMatch.a()).get(3));
                    gapSeconds = minuteSeconds + (seconds != null ? seconds.longValue() : 0L);
                } else {
                    gapSeconds = 0L;
                }
                boolean counted;
                // A gap of exactly 10 s is not enough on its own. Such a drive is flagged only
                // when it also reports at least one recorder restart.
                if (gapSeconds <= 10L) {
                    x0.f_2 restartMatch = restartCountPattern.b(drive.message);
                    String restarts;
                    Integer restartCount;
                    int count;
                    if (restartMatch != null
                            && (restarts = (String) ((e0.c0_2) restartMatch.a()).get(1)) != null
                            && (restartCount = x0.s_2.r(restarts)) != null) {
                        count = restartCount;
                    } else {
                        count = 0;
                    }
                    counted = count > 0;
                } else {
                    counted = true;
                }
                if (counted) {
                    withGaps++;
                }
            }
            // Only drives whose message fits the load expression add samples, so the sample count
            // can be smaller than the drive count.
            ArrayList busyMatches = new ArrayList();
            for (LogEntry drive : drives) {
                x0.f_2 busyMatch = chipBusyPattern.b(drive.message);
                if (busyMatch != null) {
                    busyMatches.add(busyMatch);
                }
            }
            String busyNote;
            if (busyMatches.isEmpty()) {
                busyNote = "";
            } else {
                // The median over the drives that logged the load.
                ArrayList chipSamples = new ArrayList(e0.o_2.C(busyMatches));
                for (Object item : busyMatches) {
                    chipSamples.add(Integer.valueOf(Integer.parseInt((String) ((e0.c0_2) ((x0.f_2) item).a()).get(1))));
                }
                // Takes the element at index size / 2. For example, 5 samples give index 2, the
                // middle one, and 4 samples also give index 2, the upper of the two middle
                // positions.
                int chipMedian = ((Number) e0.m_2.e0(chipSamples).get(chipSamples.size() / 2)).intValue();
                ArrayList strikeSamples = new ArrayList(e0.o_2.C(busyMatches));
                for (Object item : busyMatches) {
                    strikeSamples.add(Integer.valueOf(Integer.parseInt((String) ((e0.c0_2) ((x0.f_2) item).a()).get(2))));
                }
                int strikeMedian = ((Number) e0.m_2.e0(strikeSamples).get(strikeSamples.size() / 2)).intValue();
                busyNote = "; chip busy " + chipMedian + " %, Strike " + strikeMedian + " %, the median of "
                        + busyMatches.size();
            }
            // For example, 5 drives with 2 flagged read "5 logged, 2 with a gap over 10 s or a
            // recorder restart", plus the load note when there was one.
            driveParagraph = drives.size() + " logged, " + withGaps + " with a gap over 10 s or a recorder restart"
                    + busyNote;
        }
        if (driveParagraph != null) {
            Object driveLines = areas.get("Drives");
            if (driveLines == null) {
                driveLines = new ArrayList();
                areas.put("Drives", driveLines);
            }
            ((Collection) driveLines).add(driveParagraph);
        }

        // Turn window indications and the dark gaps held during them.
        ArrayList<LogEntry> turnEntries = new ArrayList<>();
        // Only entries that pass the "TurnCamera" tag test are checked. Among those, only messages
        // that fit the indication expression give a dark-gap count.
        for (LogEntry entry : entriesUnlessBoot) {
            if (r0.h_2.a(entry.tag, "TurnCamera")) {
                turnEntries.add(entry);
            }
        }
        ArrayList darkGaps = new ArrayList();
        for (LogEntry turn : turnEntries) {
            x0.f_2 darkMatch = darkGapPattern.b(turn.message);
            String held;
            Integer dark;
            if (darkMatch != null && (held = (String) ((e0.c0_2) darkMatch.a()).get(1)) != null) {
                dark = Integer.parseInt(held);
            } else {
                dark = null;
            }
            if (dark != null) {
                darkGaps.add(dark);
            }
        }
        String turnParagraph = null;
        // Each parsed message is one indication, and one counts as having dark gaps when its value
        // is above zero. For example, values 0, 3 and 1 give "3 indications, 2 with dark gaps".
        if (!darkGaps.isEmpty()) {
            int indications = darkGaps.size();
            int withDark = 0;
            for (Object item : darkGaps) {
                if (((Number) item).intValue() > 0) {
                    withDark++;
                }
            }
            turnParagraph = indications + " indications, " + withDark + " with dark gaps, " + e0.m_2.g0(darkGaps)
                    + " gaps in all";
        }
        if (turnParagraph != null) {
            Object turnLines = areas.get("Turn window");
            if (turnLines == null) {
                turnLines = new ArrayList();
                areas.put("Turn window", turnLines);
            }
            ((Collection) turnLines).add(turnParagraph);
        }

        // Without the chronological text, the two Wi-Fi trace count lines are skipped. Their times
        // are parsed to the second in the car's zone, and the window start goes to the date mapper
        // along with the format.
        if (chronologicalText != null) {
            SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            secondFormat.setTimeZone(carZone);
            w0.h_2 mapped = w0.n_2.p(x0.l_2.Q(chronologicalText), new ReportMapper(17));
            ReportMapper skipped = new ReportMapper(18);
            // Timestamped lines of the week, as (time, text) pairs.
            Iterable wifiLines = w0.n_2.q(w0.n_2.p(new w0.h_2(mapped, false, skipped),
                    new DateMatchMapper(secondFormat, windowStart)));
            ArrayList leftLines = new ArrayList();
            // Each pair's second value is its text, searched for "left the network". Its first
            // value, the time, becomes the count's timestamp.
            for (Object item : wifiLines) {
                if (x0.l_2.D((CharSequence) ((d0.b_2) item).c, "left the network", false)) {
                    leftLines.add(item);
                }
            }
            ArrayList leftMillis = new ArrayList(e0.o_2.C(leftLines));
            for (Object item : leftLines) {
                leftMillis.add(Long.valueOf(((Number) ((d0.b_2) item).b).longValue()));
            }
            // These trace counts use the same since-update cutoff as the rule counts and are added
            // to the Wi-Fi area after any Wi-Fi rule lines.
            addCount(installedAt, areas, installedTag, minuteFormat,
                    "Wi-Fi", "left a network (wifi-trace.txt)", leftMillis);
            ArrayList offLines = new ArrayList();
            for (Object item : wifiLines) {
                if (x0.l_2.D((CharSequence) ((d0.b_2) item).c, "Wi-Fi switched off", false)) {
                    offLines.add(item);
                }
            }
            ArrayList switchOffMillis = new ArrayList(e0.o_2.C(offLines));
            for (Object item : offLines) {
                switchOffMillis.add(Long.valueOf(((Number) ((d0.b_2) item).b).longValue()));
            }
            addCount(installedAt, areas, installedTag, minuteFormat,
                    "Wi-Fi", "Wi-Fi switched off (wifi-trace.txt)", switchOffMillis);
        }

        // Crash lines are counted over the whole log, not only the week.
        if (!crashes.isEmpty()) {
            // The crash line reports the whole-log set size, so it can appear even when every
            // other paragraph is empty.
            Object crashLines = areas.get("Crashes");
            if (crashLines == null) {
                crashLines = new ArrayList();
                areas.put("Crashes", crashLines);
            }
            ((Collection) crashLines).add(crashes.size() + " Fatal signal lines in the whole log");
        }

        // Each paragraph starts with the area name on its own line, followed by the text built
        // from that area's lines with "\n" as the separator.
        ArrayList<String> paragraphs = new ArrayList<>(areas.size());
        for (Object item : areas.entrySet()) {
            Map.Entry area = (Map.Entry) item;
            paragraphs.add((String) area.getKey() + "\n"
                    + e0.m_2.T((List) area.getValue(), "\n", null, null, null, 62));
        }
        // A readable log with nothing to report still returns one paragraph, so the result is
        // never empty.
        return paragraphs.isEmpty()
                ? Collections.singletonList("Known problems" + "\n" + "none in the last 7 days") : paragraphs;
    }

    /**
     * Adds one count line under the area: how many times, how many since the
     * update when it is known, and when last.
     */
    public static final void addCount(Long installedAt, LinkedHashMap areas, String installedTag,
                                      SimpleDateFormat format, String area, String summary, ArrayList times) {
        // Returning before touching the map keeps an area from being created with no lines.
        if (times.isEmpty()) {
            return;
        }
        Integer sinceUpdate = null;
        // The since-update figure counts times at or after the update. For example, times at
        // cutoff − 1, cutoff and cutoff + 5 give 2.
        if (installedAt != null) {
            long cutoff = installedAt.longValue();
            int count = 0;
            for (Object time : times) {
                if (((Number) time).longValue() >= cutoff) {
                    count++;
                }
            }
            sinceUpdate = count;
        }
        // Gets the area's line list or creates it. The "since the update" part is written only
        // when both the update time and the version are known, and the last time uses the given
        // minute format.
        Object lines = areas.get(area);
        if (lines == null) {
            lines = new ArrayList();
            areas.put(area, lines);
        }
        ((Collection) lines).add(summary + ": " + times.size()
                + (sinceUpdate != null && installedTag != null ? ", " + sinceUpdate + " since the update to " + installedTag : "")
                + ", last " + format.format(new Date(((Number) e0.m_2.X(times)).longValue())));
    }

    /**
     * Whether a log line fits a rule: the rule's tag and level, where set,
     * must be the line's, and its pattern must match the message.
     */
    public static final boolean matches(ProblemRule rule, LogEntry entry) {
        // A null tag or level on the rule matches any entry. The pattern is tested last, and any
        // failed test returns false.
        String tag = rule.tag;
        if (tag == null || r0.h_2.a(entry.tag, tag)) {
            String level = rule.level;
            if ((level == null || r0.h_2.a(entry.level, level)) && rule.pattern.a(entry.message)) {
                return true;
            }
        }
        return false;
    }
}
