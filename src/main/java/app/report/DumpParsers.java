/*
 * Parses and summarizes the outputs of shell probes for the report. `summarizeSection` reduces one
 * section's raw output to a short value, and applies special rules to the accessibility state, to
 * labels that are plain counts, and to the standby bucket. `timedCommand` builds the shell line
 * whose timeout message `summarizeSection` recognizes. The patterns and lists here are fixed
 * tables for these parsers.
 */
package app.report;

import app.camera.OutputFormatter;
import app.concat.Joins;
import app.lang.Pair;
import app.functions.Intrinsics;
import kotlin.collections.CollectionsKt;
import app.strike.Joiner;
import app.strike.ListBuilder;
import app.strike.MapUtils;
import app.strike.SetBuilder;
import app.text.Numbers2;
import app.text.Pattern2;
import app.text.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DumpParsers {
    public static final List strikePackages = ListBuilder.listOf(new String[]{"com.brarobex", "com.byd.cdr", "com.overdrive.app"});

    public static final List systemPackages = ListBuilder.listOf(new String[]{"com.ts.appservice.caradapter", "com.ts.ota.otasdkmgr", "com.byd.appstartmanagement", "com.byd.data.collect"});

    public static final Pattern2 diskInfoPattern = new Pattern2("^DiskInfo\\{([^}]+)\\}");

    /**
     * The groups are the flags, the size in digits, and an optional label that runs to the end of
     * the line.
     */
    public static final Pattern2 diskFlagsPattern = new Pattern2("^flags=(\\S+) size=(\\d+)(?: label=(.*))?");

    public static final Pattern2 diskIdPattern = new Pattern2("diskId=(disk:\\S+)");

    /**
     * Group 1 is a path under /storage, and group 2 is an optional deviceType value that may be
     * empty.
     */
    public static final Pattern2 diskPathPattern = new Pattern2("^path=(/storage/\\S+).*?(?:deviceType=(\\S*))?\\s*$");

    public static final Set strikeStatusLabels = SetBuilder.setOf(new String[]{"Strike in the accessibility list", "Strike in the doze whitelist", "Strike in BYD's ACC start list", "BYD app startup provider installed", "Shell holds MANAGE_USB", "BYD car data provider"});

    public static final List bootStartComponents = ListBuilder.listOf(new String[]{"com.brarobex/com.brarobex.BootStart", "com.brarobex/.BootStart"});

    public static final Pattern2 strikeLabelPattern = new Pattern2("label=Strike[,\\]]");

    /**
     * Maps Android app standby bucket numbers, held as text, to their names.
     */
    public static final Object standbyBuckets = MapUtils.mapOf(new Pair[]{new Pair("5", "exempted"), new Pair("10", "active"), new Pair("20", "working set"), new Pair("30", "frequent"), new Pair("40", "rare"), new Pair("45", "restricted"), new Pair("50", "never")});

    public static final Pattern2 userUsagePattern = new Pattern2("^(user \\d+): (\\d+)$");

    /**
     * This is anchored to the whole line, so it matches only the exact message that timedCommand
     * prints.
     */
    public static final Pattern2 noAnswerLinePattern = new Pattern2("^did not answer in \\d+ s$");

    /** True when a "&lt;state&gt; services:" line names one of the BootStart components. */
    public static final boolean listsComponent(String state, ArrayList lines) {
        if (!lines.isEmpty()) {
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                String line = (String) it.next();
                // A line counts only if it contains "<state> services:" and also one of the
                // BootStart component names. The first such line returns true.
                if (Strings.contains(line, state.concat(" services:"), false)) {
                    List components = bootStartComponents;
                    if (components != null && components.isEmpty()) {
                        continue;
                    } else {
                        Iterator it2 = components.iterator();
                        while (it2.hasNext()) {
                            if (Strings.contains(line, (CharSequence) it2.next(), false)) {
                                return true;
                            }
                        }
                        continue;
                    }
                }
            }
        }
        return false;
    }

    public static final String summarizeSection(String label, String output) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(output, "output");
        Iterable outputLines = Strings.lines(output);
        ArrayList lines = new ArrayList(CollectionsKt.collectionSizeOrDefault(outputLines, 10));
        Iterator it = outputLines.iterator();
        while (it.hasNext()) {
            // Trailing whitespace is removed from each line first, so lines holding only spaces
            // become blank and are dropped below.
            lines.add(Strings.trimEnd((String) it.next()).toString());
        }
        ArrayList nonBlank = new ArrayList();
        Iterator it2 = lines.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            if (!Strings.isBlank((String) next)) {
                nonBlank.add(next);
            }
        }
        Object noAnswer;
        // A timeout line anywhere in the output outranks all other content, so the section shows
        // only "did not answer in N s".
        Iterator it3 = nonBlank.iterator();
        while (true) {
            if (!it3.hasNext()) {
                noAnswer = null;
                break;
            }
            Object next = it3.next();
            if (noAnswerLinePattern.matches(Strings.trim((String) next).toString())) {
                noAnswer = next;
                break;
            }
        }
        String noAnswerLine = (String) noAnswer;
        if (noAnswerLine != null) {
            return Strings.trim(noAnswerLine).toString();
        }
        if (nonBlank.isEmpty()) {
            return "—";
        }
        // The checks run in this order: not enabled, crashed, binding, then a label line. A
        // component that is listed as both Enabled and Crashed is therefore reported as dropped.
        if (label.equals("BootStart in Android's accessibility state")) {
            if (!listsComponent("Enabled", nonBlank)) {
                return "not listed";
            }
            if (listsComponent("Crashed", nonBlank)) {
                return "dropped after Strike's app was stopped; Android binds it again at the next head unit restart, not on waking from sleep";
            }
            if (listsComponent("Binding", nonBlank)) {
                return "waiting for Android to bind it";
            }
            if (!nonBlank.isEmpty()) {
                Iterator it4 = nonBlank.iterator();
                while (it4.hasNext()) {
                    if (strikeLabelPattern.containsMatchIn((String) it4.next())) {
                        return "bound";
                    }
                }
            }
            return "listed, not bound";
        }
        // The remaining lines are joined with line breaks through the label's OutputFormatter, and
        // the result is trimmed.
        String joined = Strings.trim(Joiner.joinToString(nonBlank, "\n", null, null, new OutputFormatter(label, 3), 30)).toString();
        if (strikeStatusLabels.contains(label)) {
            // a plain count is shown as yes or no
            int i = 0;
            // A value made only of digits becomes yes or no. For example, "2" gives yes and "0"
            // gives no, while "enabled" is returned unchanged. A digit run too long for an int
            // makes toIntOrNull return null, and that gives "no".
            while (i < joined.length()) {
                if (!Character.isDigit(joined.charAt(i))) {
                    return joined;
                }
                i++;
            }
            Integer count = Numbers2.toIntOrNull(joined);
            return (count != null ? count.intValue() : 0) > 0 ? "yes" : "no";
        }
        // A known bucket number gets its name appended, so "10" becomes "10 (active)". An unknown
        // value is returned as it is.
        if (label.equals("Standby bucket")) {
            String bucketName = (String) ((Map) standbyBuckets).get(joined);
            if (bucketName != null) {
                String described = Joins.joinOrNull(joined, " (", bucketName, ")");
                if (described != null) {
                    return described;
                }
            }
        }
        return joined;
    }

    /**
     * Shell line that runs the command under a kill timeout and, when it is killed, prints
     * "did not answer in N s" after the filtered output.
     */
    public static final String timedCommand(int seconds, String command, String filter) {
        // Here `timeout -s KILL` ends the command with exit code 137, and 124 is timeout's own
        // code. The message goes to file descriptor 3, which the outer group joins to stdout, so
        // it never passes through the filter. The filter text is placed right after the inner
        // group's closing brace. The trailing `true` makes the whole line exit with 0.
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(filter, "filter");
        return "{ { timeout -s KILL " + seconds + " " + command + " 2>&1; " + ("case $? in 124|137) echo 'did not answer in " + seconds + " s' >&3;; esac; }") + filter + "; } 3>&1; true";
    }
}
