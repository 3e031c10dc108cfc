/*
 * Turns camera-recovery sessions into one-line report text. The patterns and rules classify log
 * messages: the car putting cameras to sleep, a quiet or frameless camera, first frames and waits.
 * reopenDelayFor maps a message to a hold-off time. recordReopen closes a TimeSpan, notes its
 * reopen and appends it to a result list. describeSession formats a TimeSpan with its reopens,
 * restarts, head-unit timing and nearby car entries, and withSleepNote adds a caveat when any
 * session overlapped head-unit downtime.
 */
package app.report;

import outline.Strings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ReopenLogs {
    /**
     * A match makes reopenDelayFor return Long.MAX_VALUE, the longest wait it can give.
     */
    public static final x0.i_2 sleepingCarPattern = new x0.i_2("^the car is putting its cameras to sleep|the car's cameras are asleep|^camera released, nothing is watching|^starting as uid \\d+|so it stays closed|letting go until it closes|^the last camera open never returned");
    /**
     * Group 1 captures the number of silent seconds.
     */
    public static final x0.i_2 quietPattern = new x0.i_2("^the camera went quiet for (\\d+)s");
    /**
     * Group 1 captures the seconds; the optional phrase lets both wordings of the message match.
     */
    public static final x0.i_2 noFramesPattern = new x0.i_2("^camera \\d+ sent no frames (?:the CPU could read )?in (\\d+)s");
    public static final x0.i_2 noOpenStripPattern = new x0.i_2("^camera \\d+ open, strip");
    /**
     * Captures four frame counts from a DiLink summary of the first seconds.
     */
    public static final x0.i_2 diLinkFramePattern = new x0.i_2("^DiLink ?\\d+: first \\d+s: frames (\\d+)/(\\d+)/(\\d+)/(\\d+)");
    public static final x0.i_2 firstFramePattern = new x0.i_2("^(?:recorder|detector|live|turn|night-meter) took its first frame");
    public static final x0.i_2 reopenWaitPattern = new x0.i_2("before opening the camera again|resting the camera after it failed");
    /**
     * The same phrase is also one of the sleepingCarPattern alternatives, so a process start
     * message gives the unbounded wait too.
     */
    public static final x0.i_2 startedUidPattern = new x0.i_2("^starting as uid \\d+");
    // Known camera failures: log tag, message pattern and two wordings of the reason.
    public static final List rules = e0.n_2.w(new ReopenRule[]{new ReopenRule("Daemon", quietPattern, "the camera went quiet", "went quiet again"), new ReopenRule("Daemon", noFramesPattern, "the camera sent no frames after it opened", "no frames"), new ReopenRule("Daemon", new x0.i_2("^camera \\d+ stopped before its first frame"), "the camera stopped before its first frame", "stopped before its first frame"), new ReopenRule("Daemon", new x0.i_2("^the DiLink 5 capture program stopped"), "the DiLink 5 capture program stopped", "the capture program stopped"), new ReopenRule("Daemon", new x0.i_2("^the DiLink 5 camera did not open"), "the DiLink 5 camera did not open", "did not open"), new ReopenRule("Daemon", new x0.i_2("^BYD's camera service reported camera \\d+ failed"), "BYD's camera service reported the camera failed", "BYD reported it failed"), new ReopenRule("Daemon", new x0.i_2("^the GPU could not take any picture"), "the GPU could not take the camera's pictures", "the GPU could not take its pictures"), new ReopenRule("Daemon", new x0.i_2("^BYD took the camera back"), "the car's own camera view took the camera", "the car's own camera view took it"), new ReopenRule("Daemon", new x0.i_2("^the last camera open never returned"), "BYD's camera service stopped answering an open", "the open never returned"), new ReopenRule("Daemon", new x0.i_2("^camera \\d+ did not start; trying raw camera"), "the camera refused to start", "refused to start"), new ReopenRule("Daemon", new x0.i_2("^the camera's stream (?:did not come back|would not start again)"), "the camera's stream did not come back after resting in P", "its stream did not come back"), new ReopenRule("Camera", new x0.i_2("^camera \\d+ refused to start preview"), "the camera refused to start", "refused to start"), new ReopenRule("Camera", new x0.i_2("^BYD's camera server stopped"), "BYD's camera server stopped", "BYD's camera server stopped")});

    /**
     * Sets the end to j, but never before the start: a start of 5000 and a j of 4000 give an end
     * of 5000. If z is false and the span wakes the head unit, the label gains a note that the
     * next reopen waited for the wake. The entry that e0.m_2.V returns from starts, if there is
     * one and its note is still empty, gets "frames" when z is true or "no frames reported" when z
     * is false. The span is then appended and the caller's ref is cleared, so no session is left
     * open there.
     */
    public static final void recordReopen(ArrayList arrayList, app.functions.ObjectRef objectRef, TimeSpan timeSpan, long j, String str, boolean z) {
        timeSpan.end = Math.max(j, timeSpan.start);
        String label = (z || !timeSpan.wakesHeadUnit) ? str : str.concat(", the next reopen held for the head unit to wake");
        r0.h_2.e(label, "<set-?>");
        timeSpan.label = label;
        timeSpan.closed = z;
        ReopenEntry reopenEntry = (ReopenEntry) e0.m_2.V(timeSpan.starts);
        if (reopenEntry != null) {
            if (reopenEntry.note.length() != 0) {
                reopenEntry = null;
            }
            if (reopenEntry != null) {
                reopenEntry.note = z ? "frames" : "no frames reported";
            }
        }
        arrayList.add(timeSpan);
        objectRef.element = null;
    }

    // How long to hold off the next reopen, or null when the message sets no wait.
    public static final Long reopenDelayFor(String str) {
        r0.h_2.e(str, "message");
        // The checks run in order and the first one that passes wins: 300000 ms is five minutes,
        // 900000 ms is fifteen minutes, and a sleepingCarPattern match gives Long.MAX_VALUE.
        if (x0.l_2.D(str, "reopening it", false)) {
            return 300000L;
        }
        if (x0.l_2.D(str, "before opening the camera again", false)) {
            return 900000L;
        }
        if (sleepingCarPattern.a(str)) {
            return Long.MAX_VALUE;
        }
        return null;
    }

    /**
     * Builds one line from the session start date and time, the end time, the duration, a downtime
     * note, the car state, the name, the reopen list, the restart count, the note, the end label
     * and the car entries around the session. i limits how many reopens are listed, and i2 is
     * passed on to TimelineFormatter.formatEntries.
     */
    public static final String describeSession(TimeSpan timeSpan, List list, TimeZone timeZone, int i, int i2) {
        // Both formats use Locale.US and the given zone, so the device locale does not change the
        // digits. The long format is for the start and the short one is for times within the
        // session.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(timeZone);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss", Locale.US);
        simpleDateFormat2.setTimeZone(timeZone);
        Object obj = timeSpan.flagged;
        long j = timeSpan.start;
        String str;
        // flagged works as a three-way Boolean: true, false and null each map to a phrase, and any
        // other non-null value throws d0.a_2.
        if (r0.h_2.a(obj, Boolean.TRUE)) {
            str = "car on";
        } else if (r0.h_2.a(obj, Boolean.FALSE)) {
            str = "car off";
        } else {
            if (obj != null) {
                throw new d0.a_2();
            }
            str = "car state unknown";
        }
        ArrayList arrayList = timeSpan.starts;
        List b0;
        // With more reopens than i, the list is built from two groups, picked with counts i - 2
        // and 2, placed around an "N more" marker, where N is the size minus i. For example, 12
        // reopens with i of 5 give "7 more".
        if (arrayList.size() > i) {
            ArrayList arrayList2 = new ArrayList(e0.o_2.C(e0.m_2.h0(arrayList, i - 2)));
            Iterator it = e0.m_2.h0(arrayList, i - 2).iterator();
            while (it.hasNext()) {
                arrayList2.add(formatReopen(simpleDateFormat2, (ReopenEntry) it.next()));
            }
            ArrayList b02 = e0.m_2.b0(arrayList2, (arrayList.size() - i) + " more");
            ArrayList arrayList3 = new ArrayList(e0.o_2.C(e0.m_2.i0(arrayList, 2)));
            Iterator it2 = e0.m_2.i0(arrayList, 2).iterator();
            while (it2.hasNext()) {
                arrayList3.add(formatReopen(simpleDateFormat2, (ReopenEntry) it2.next()));
            }
            b0 = e0.m_2.a0(b02, arrayList3);
        } else {
            ArrayList arrayList4 = new ArrayList(e0.o_2.C(arrayList));
            Iterator it3 = arrayList.iterator();
            while (it3.hasNext()) {
                arrayList4.add(formatReopen(simpleDateFormat2, (ReopenEntry) it3.next()));
            }
            b0 = arrayList4;
        }
        // An empty list reads "no reopen"; otherwise the full count comes first with the right
        // singular or plural, as in "3 reopens: ...".
        String str2 = arrayList.isEmpty() ? "no reopen" : arrayList.size() + " " + (arrayList.size() == 1 ? "reopen" : "reopens") + ": " + e0.m_2.T(b0, ", ", null, null, null, 62);
        int i3 = timeSpan.count;
        // A count of zero or less leaves the restart phrase empty.
        String e2 = i3 > 0 ? Strings.e(i3, ", the recorder restarted ", "x") : "";
        String str3 = timeSpan.note;
        String str4 = str3 != null ? "; ".concat(str3) : "";
        // The last time the head unit came back within this session.
        ArrayList intervals = timeSpan.intervals;
        // Walks intervals from the end and stops at the first pair whose second value lies between
        // the session start and end, both included.
        ListIterator listIterator = intervals.listIterator(intervals.size());
        Object pair = null;
        while (true) {
            if (!listIterator.hasPrevious()) {
                break;
            }
            Object previous = listIterator.previous();
            kotlin.Pair pair2 = (kotlin.Pair) previous;
            long longValue = ((Number) pair2.getSecond()).longValue();
            long j3 = timeSpan.end;
            if (j <= longValue && longValue <= j3) {
                pair = previous;
                break;
            }
        }
        kotlin.Pair pair3 = (kotlin.Pair) pair;
        Long valueOf = pair3 != null ? (Long) pair3.getSecond() : null;
        // Measures from that moment to the session end; if no pair matched, the phrase stays
        // empty.
        String z = valueOf != null ? Strings.z(", ", e0.z_2.z(timeSpan.end - valueOf.longValue()), " after the head unit was back") : "";
        String str5 = "";
        String str6 = z == null ? str5 : z;
        // Only a closed session gets its end time and the head-unit phrase after the label; a
        // session that is not closed shows the label alone.
        String m = timeSpan.closed ? Strings.m(timeSpan.label, " ", simpleDateFormat2.format(new Date(timeSpan.end)), str6) : timeSpan.label;
        long overlapTotal = timeSpan.overlapTotal();
        // Any positive overlap adds a note that gives the session's active time.
        if (overlapTotal > 0) {
            str5 = Strings.y(", the head unit off, asleep or frozen for all but ", e0.z_2.z(timeSpan.activeTime()));
        }
        // Car entries are taken from 90000 ms before the start to 10000 ms after the end, and the
        // start is passed as the reference time. A non-empty result gets a ". Car: " prefix.
        String formatEntries = TimelineFormatter.formatEntries(list, j - 90000L, timeSpan.end + 10000L, j, timeZone, i2);
        if (formatEntries.length() != 0) {
            formatEntries = ". Car: ".concat(formatEntries);
        }
        StringBuilder sb = new StringBuilder();
        // The start shows both date and time while the end shows only the time of day, so a
        // session that crosses midnight shows no date for its end.
        sb.append(simpleDateFormat.format(new Date(j)));
        sb.append(" to ");
        sb.append(simpleDateFormat2.format(new Date(timeSpan.end)));
        sb.append(" (");
        sb.append(e0.z_2.z(timeSpan.end - j));
        Strings.x(sb, str5, "), ", str, ": ");
        Strings.x(sb, timeSpan.name, "; ", str2, e2);
        sb.append(str4);
        sb.append("; ");
        sb.append(m);
        sb.append(formatEntries);
        return sb.toString();
    }

    /**
     * Formats one reopen from its time in the caller's format, a "(held for the wake)" marker when
     * heldForWake is set, and its note.
     */
    public static final String formatReopen(SimpleDateFormat simpleDateFormat, ReopenEntry reopenEntry) {
        return Strings.m(simpleDateFormat.format(new Date(reopenEntry.timeMs)), " ", reopenEntry.heldForWake ? "(held for the wake) " : "", reopenEntry.note);
    }

    /**
     * Returns str followed by the caveat as soon as one session has a positive overlapTotal. An
     * empty list or no overlap returns an empty string, which drops str as well.
     */
    public static final String withSleepNote(String str, List list) {
        boolean z;
        if (!list.isEmpty()) {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    z = false;
                    break;
                } else if (((TimeSpan) it.next()).overlapTotal() > 0) {
                    z = true;
                    break;
                }
            }
            if (z) {
                return str.concat("not counting the time the log shows the head unit off, asleep or frozen");
            }
        }
        return "";
    }
}
