/*
 * Static helpers that read parsed log entries and raw log text for a report. Shared regex patterns
 * pick apart log lines, crash lines, restart reasons and identifiers. The functions count repeats,
 * group fatal-signal crashes by process, render durations and select car switch events, each
 * working only on its arguments and the pattern constants.
 */
package app.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.functions.Intrinsics;
import app.diagnostics.SortComparator;
import app.strike.Groups;
import app.strike.Joiner;
import app.text.Match;
import app.text.Pattern2;
import app.text.StringUtils;
import app.util.Strings;

public abstract class LogAnalysis {
    /**
     * There are four groups: a timestamp with milliseconds, an uppercase level, a tag without
     * spaces and the rest as the message, with exactly two spaces between each.
     */
    public static final Pattern2 logLinePattern = new Pattern2("^(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}) {2}([A-Z]+) {2}(\\S+) {2}(.*)$");
    public static final Pattern2 fatalSignalPattern = new Pattern2("Fatal signal \\d+ \\((\\w+)\\)");
    public static final Pattern2 pidPattern = new Pattern2("pid \\d+ \\(([^)]*)\\)");
    public static final Pattern2 tidPattern = new Pattern2("tid \\d+ \\(([^)]*)\\)");
    /**
     * There are three alternatives: the full 8-4-4-4-12 hex form, two four-character hex blocks
     * joined by a hyphen, or a run of six or more hex characters that the lookahead requires to
     * hold a decimal digit, so an all-letter word such as "facade" is not matched.
     */
    public static final Pattern2 uuidPattern = new Pattern2("\\b[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}\\b|\\b[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}\\b|\\b(?=[0-9A-Fa-f]*\\d)[0-9A-Fa-f]{6,}\\b");
    public static final Pattern2 digitsPattern = new Pattern2("\\d+");
    public static final Pattern2 recordingPattern = new Pattern2("^recording \\d+x\\d+\\b");
    public static final Pattern2 recordingAnglesPattern = new Pattern2("^recording \\d+x\\d+, all angles, (\\w+) clips");
    /**
     * Captures one reason or two comma-joined lowercase reasons, with or without the
     * persist.sys.boot.reason.history= prefix.
     */
    public static final Pattern2 restartReasonPattern = new Pattern2("restarted fully \\((?:persist\\.sys\\.boot\\.reason\\.history=)?([a-z_]+(?:,[a-z_]+)?)");
    public static final Pattern2 bootLinePattern = new Pattern2("^(?:INFO|VERBOSE): |^[a-z_]+(?:,[a-z_]+)*,\\d+");

    public static final String repeatedMessage(AdapterInfo adapter, String message, ArrayList entries) {
        int n = entries.size();
        LogEntry last = (LogEntry) Joiner.lastOrNull(entries);
        String lastNote;
        // With an empty list there is no last entry and the suffix stays empty, as in "reset 0
        // times". Otherwise three entries give "reset 3 times, last " followed by the adapter's
        // text for the final timestamp.
        if (last == null || (lastNote = ", last " + adapter.apply2(last.timestamp)) == null) {
            lastNote = "";
        }
        return message + " " + n + " times" + lastNote;
    }

    /**
     * Lines are grouped under "process, signal", with thread names collected in line order. A line
     * holding "Fatal signal 6 (SIGABRT)", "pid 10 (cam)" and "tid 12 (io)" adds "io" under "cam,
     * SIGABRT". Missing parts fall back to "unknown process", "signal" or an empty thread.
     */
    public static final List crashSummary(LinkedHashSet lines) {
        LinkedHashMap processes = new LinkedHashMap();
        for (String str1 : (LinkedHashSet<String>) lines) {
            Match a2 = fatalSignalPattern.find(str1);
            String signal;
            if (a2 == null || (signal = (String) ((Groups) a2.groupValues()).get(1)) == null) {
                signal = "signal";
            }
            Match a3 = pidPattern.find(str1);
            String process;
            if (a3 == null || (process = (String) ((Groups) a3.groupValues()).get(1)) == null) {
                process = "unknown process";
            }
            Match a4 = tidPattern.find(str1);
            String thread;
            if (a4 != null) {
                thread = (String) ((Groups) a4.groupValues()).get(1);
            } else {
                thread = null;
            }
            String l = Strings.concat(process, ", ", signal);
            Object threads = processes.get(l);
            if (threads == null) {
                threads = new ArrayList();
                processes.put(l, threads);
            }
            List i1 = (List) threads;
            if (thread == null) {
                thread = "";
            }
            i1.add(thread);
        }
        String summary;
        // Only an empty set of lines gives this text, because every line adds a key even without a
        // Fatal signal match.
        if (processes.isEmpty()) {
            summary = "no Fatal signal lines";
        } else {
            Set entries = processes.entrySet();
            Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
            summary = Joiner.joinToString(Joiner.sortedWith(entries, new SortComparator(12)), "\n", null, null, new ReportMapper(1), 30);
        }
        return Strings.singleRow("Crashes", summary);
    }

    /**
     * Minutes are truncated. 1,500,000 ms is 25 minutes and takes the first branch, and 90,000,000
     * ms (1500 min) gives "25 h 0 min". From 2880 minutes on, days and hours are shown, so
     * 200,000,000 ms (3333 min) gives "2 d 7 h".
     */
    public static final String formatDuration(long millis) {
        long minutes = millis / 60000;
        if (minutes < 60) {
            return Strings.numberWithSuffix(minutes, " min");
        }
        if (minutes < 2880) {
            return (minutes / 60) + " h " + (minutes % 60) + " min";
        }
        return (minutes / 1440) + " d " + ((minutes % 1440) / 60) + " h";
    }

    public static final ArrayList carSwitchEvents(String state, ArrayList events) {
        LogEntry accOn;
        int i = 0;
        int n = events.size();
        int i2 = 0;
        while (true) {
            if (i2 >= n) {
                accOn = null;
                break;
            }
            Object element = events.get(i2);
            i2++;
            LogEntry firstEvent = (LogEntry) element;
            if (Intrinsics.areEqual(firstEvent.tag, "ACC") && StringUtils.startsWith(firstEvent.message, "the car ", false)) {
                accOn = firstEvent;
                break;
            }
        }
        // Lines from tags other than ACC only count before the first ACC "the car " line.
        LogEntry logEvent = accOn;
        // Without any such ACC line the cutoff is Long.MAX_VALUE, so matching lines from every tag
        // are kept.
        long timestamp = logEvent != null ? logEvent.timestamp : Long.MAX_VALUE;
        ArrayList matches = new ArrayList();
        int size = events.size();
        while (i < size) {
            Object element = events.get(i);
            i++;
            LogEntry event = (LogEntry) element;
            if (StringUtils.startsWith(event.message, "the car switched ".concat(state), false) && (Intrinsics.areEqual(event.tag, "ACC") || event.timestamp < timestamp)) {
                matches.add(element);
            }
        }
        return matches;
    }
}
