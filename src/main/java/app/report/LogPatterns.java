/*
 * Reads log messages with regular expressions and condenses them into wake episodes. Single-line
 * helpers turn a startup line into a boot time and a sleep or wake line into milliseconds.
 * lastTimestampBefore scans back from an index for the latest entry stamped before a boot.
 * emitEpisode takes the timeline held in a shared reference and clears it. If the timeline spans a
 * minute or more, it closes the timeline and appends a WakeEpisode whose summary comes from the
 * counters and lists in the given log state.
 */
package app.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import app.lang.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import app.storage.StorageCallbacks;
import text.Strings;

public abstract class LogPatterns {
    /**
     * Group 1 is the boot uptime in whole seconds. At most nine digits always fit in a long.
     */
    public static final x0.i_2 bootUptimePattern = new x0.i_2("^starting as uid \\d+, pid \\d+, boot uptime (\\d{1,9})s");
    public static final x0.i_2 lastSeenPattern = new x0.i_2("last seen alive at (\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})");
    public static final x0.i_2 cameraQuietPattern = new x0.i_2("^the camera went quiet for (\\d{1,6})s");

    public static final x0.i_2 recordingSizePattern = new x0.i_2("^recording \\d+x\\d+\\b");

    public static final x0.i_2 mcuStatusPattern = new x0.i_2("^MCU status (-?\\d+) after wake");

    /**
     * Hours, minutes and seconds are each optional, so "the head unit slept for 2h 5m" matches
     * with group 3 empty. A bare "the head unit slept for " also matches, with every group empty.
     */
    public static final x0.i_2 headUnitSleptPattern = new x0.i_2(
            "^the head unit (?:slept for|woke after) (?:(\\d+)h ?)?(?:(\\d+)m ?)?(?:(\\d+)s)?" +
                    "(?:; reopening the camera now)?$"
    );
    public static final x0.i_2 headUnitWakePattern = new x0.i_2(
            "^the head unit (?:woke up|slept;|slept while)"
    );

    // Boot time from a startup line's uptime, or null for other lines
    public static final Long bootTimeOf(LogEntry entry) {
        x0.f_2 match = bootUptimePattern.b(entry.message);
        Long valueOf = match != null ? Long.parseLong((String) match.a().get(1)) : null;
        // For example, an entry stamped 1,000,000 ms whose line reports a boot uptime of 30s gives
        // a boot time of 970,000 ms.
        if (valueOf != null) {
            return entry.timestamp - (valueOf.longValue() * 1000);
        }
        return null;
    }

    public static final Long lastTimestampBefore(ArrayList<LogEntry> entries, int end, long boot) {
        // Starts just before end and steps back past every entry stamped at or after boot. If none
        // is earlier, i ends at -1 and the lookup there gives null.
        int i = end - 1;
        while (i >= 0 && entries.get(i).timestamp >= boot) {
            i--;
        }
        LogEntry orNull = (LogEntry) e0.m_2.Q(entries, i);
        return orNull != null ? Long.valueOf(orNull.timestamp) : null;
    }

    /**
     * The timeline in acc is cleared before the length check, so a short episode is dropped rather
     * than kept for a later call.
     */
    public static final void emitEpisode(app.functions.ObjectRef<StateTimeline> acc, ArrayList<WakeEpisode> arrayList, DateLogState context, long until, String last) {
        StateTimeline timeline = acc.element;
        if (timeline != null) {
            acc.element = null;
            long from = timeline.startTime;
            // Episodes under 60,000 ms are discarded; for example, one running from 10,000 to
            // 65,000 lasts 55 s and adds nothing.
            if (until - from < 60000) {
                return;
            }
            timeline.checkTimeout(until);
            // Closes the last open stretch, from where coverage stopped up to until, in the
            // current state, before the segments are handed to the episode.
            timeline.addSegment(timeline.coveredUntil, timeline.state, until);
            ArrayList segments = timeline.segments;
            ArrayList entries = context.entries;
            String holdName = context.currentName;
            String hold = "parked power hold: ".concat(holdName == null ? "none logged" : holdName);
            // Counters that are zero or below are left out of the summary
            Integer votes = context.lineNumber > 0 ? context.lineNumber : null;
            Integer controllerWakes = context.sectionStart > 0 ? context.sectionStart : null;
            Integer wakeRequests = context.fieldIndex > 0 ? context.fieldIndex : null;
            String counts = e0.m_2.T(e0.n_2.x(new String[]{
                    votes != null ? Strings.withNumber(votes.intValue(), "vote kept ", "x") : null,
                    controllerWakes != null ? Strings.withNumber(controllerWakes.intValue(), "controller woken ", "x") : null,
                    wakeRequests != null ? Strings.withNumber(wakeRequests.intValue(), "head-unit wake asked ", "x") : null}), ", ", null, null, null, 62);
            Set set = context.sections.entrySet();
            Intrinsics.checkNotNullExpressionValue(set, "<get-entries>(...)");
            // Each entry of the sections map is turned into text by the StorageCallbacks mapper,
            // and the results are joined with commas.
            String sections = e0.m_2.T(set, ", ", null, null, new StorageCallbacks(26), 30);
            // Joins the hold text with counts and sections only when those are non-empty, followed
            // by the stay-awake requests. At most six requests are named, and the rest are given
            // as a number; for example, nine requests give six names plus ", 3 more".
            String summary = e0.m_2.T(e0.n_2.x(new String[]{hold, counts.length() == 0 ? null : counts, sections.length() != 0 ? sections : null, entries.isEmpty() ? "stay-awake request: none" : Strings.concat("stay-awake request: ", e0.m_2.T(e0.m_2.h0(entries, 6), ", ", null, null, null, 62), entries.size() > 6 ? Strings.withNumber(entries.size() - 6, ", ", " more") : "")}), "; ", null, null, null, 62);
            arrayList.add(new WakeEpisode(from, until, last, segments, summary, timeline.count));
        }
    }

    /**
     * Returns milliseconds, or null when the message is not a slept-for or woke-after line. Groups
     * that give no number count as zero; for example, "the head unit slept for 1h 2m 3s" gives
     * (3600 + 120 + 3) × 1000 = 3,723,000.
     */
    public static final Long parseSleepDuration(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        x0.f_2 match = headUnitSleptPattern.d(message);
        if (match != null) {
            String str = (String) match.a().get(1);
            String str2 = (String) match.a().get(2);
            String str3 = (String) match.a().get(3);
            Long valueOf = x0.s_2.t(str);
            long jLongValue = valueOf != null ? valueOf.longValue() : 0L;
            Long valueOf2 = x0.s_2.t(str2);
            long jLongValue2 = valueOf2 != null ? valueOf2.longValue() : 0L;
            Long valueOf3 = x0.s_2.t(str3);
            return Long.valueOf((((jLongValue * 3600) + (jLongValue2 * 60)) + (valueOf3 != null ? valueOf3.longValue() : 0L)) * 1000);
        }
        return null;
    }

    /**
     * Ordered pairs of a message pattern and a plain-language cause. The last two patterns both
     * map to the cause of the camera sending no frames.
     */
    public static final List knownCameraFaults = e0.n_2.w(new Pair[]{new Pair(new x0.i_2("^the car is putting its cameras to sleep"), "the car's cameras asleep"), new Pair(new x0.i_2("^BYD's camera service reported camera \\d+ failed"), "BYD's camera service failed the camera"), new Pair(new x0.i_2("^the DiLink 5 capture program stopped"), "the DiLink 5 capture program stopped"), new Pair(new x0.i_2("^BYD took the camera back"), "the car's own camera view had the camera"), new Pair(new x0.i_2("^the last camera open never returned"), "BYD's camera service not answering"), new Pair(new x0.i_2("^camera \\d+ sent no frames"), "the camera sending no frames"), new Pair(new x0.i_2("^camera \\d+ stopped before its first frame"), "the camera sending no frames")});
}
