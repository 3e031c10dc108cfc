/*
 * Gathers one section of a diagnostics report. Commands run through execute, which checks a skip
 * reason and the shared deadline before handing the command and a timeout to the runner. Their
 * results become labeled fields, per-label raw output blocks and a list of problems. Every writer
 * checks the finished flag first, so nothing is added once it is set, and writers hold the
 * instance lock, which runCommands also takes while it updates the output maps.
 */
package app.report;

import app.call.BooleanSetter;
import app.call.Mapper;
import app.call.Supplier;
import app.collect.Lists;
import app.lang.Pair;
import app.functions.Intrinsics;
import kotlin.collections.CollectionsKt;
import app.strike.Joiner;
import app.text.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public final class ReportSection {
    /**
     * Takes a command and a timeout in milliseconds and returns its CommandOutput.
     */
    public final BooleanSetter runner;
    public final long deadline;
    public final Supplier shell;
    public final StringBuilder output;
    /**
     * Holds raw output text per label in insertion order, while listedSections holds the labels
     * that received content.
     */
    public final LinkedHashMap sectionOutputs;
    public final HashSet listedSections;
    public final ArrayList problems;
    public boolean finished;

    public ReportSection(BooleanSetter run, long j, Supplier supplier) {
        Intrinsics.checkNotNullParameter(run, "run");
        this.runner = run;
        this.deadline = j;
        this.shell = supplier;
        this.output = new StringBuilder();
        this.sectionOutputs = new LinkedHashMap();
        this.listedSections = new HashSet();
        this.problems = new ArrayList();
    }

    /**
     * An Exception or LinkageError becomes a "Skipped" field and a problem, and the fallback is
     * returned, so an IOException adds "skipped (IOException)" under the label. Any other
     * throwable is rethrown.
     */
    public final Object runGuarded(String label, Object fallback, q0.a_2 block) {
        try {
            return block.call();
        } catch (Throwable th) {
            if ((th instanceof Exception) || (th instanceof LinkageError)) {
                addField(label, "Skipped, " + th.getClass().getSimpleName() + ": " + ReportHelpers.describeDetail(th.getMessage()));
                addProblem(label, "skipped (" + th.getClass().getSimpleName() + ")");
                return fallback;
            }
            throw th;
        }
    }

    public final void runChecks(List checks) {
        String detail;
        for (Pair obj : (List<Pair>) checks) {
            String str = (String) obj.first;
            CommandOutput commandOutput = execute((String) obj.second);
            // A null label on the CommandOutput marks success, and a failed command is described
            // with a dash as its placeholder.
            if (commandOutput.label == null) {
                detail = DumpParsers.summarizeSection(str, commandOutput.output);
            } else {
                detail = commandOutput.describe("\u2014");
            }
            addField(str, detail);
            String snippet = commandOutput.label;
            // A problem is filed for a failure, using its reason, or for a successful summary that
            // matches the no-answer pattern.
            if (snippet == null) {
                detail = ReportText.noAnswerPattern.containsMatchIn(detail) ? detail : null;
            } else {
                detail = snippet;
            }
            if (detail != null) {
                addProblem(str, detail);
            }
        }
    }

    public final synchronized void addProblem(String label, String why) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(why, "why");
        if (!this.finished) {
            this.problems.add(new Pair(label, why));
        }
    }

    /**
     * Creates the label's buffer on first use and marks the label as listed even when the written
     * text is empty.
     */
    public final synchronized void appendOutput(String label, String written) {
        Intrinsics.checkNotNullParameter(written, "written");
        if (!this.finished) {
            LinkedHashMap byKey = this.sectionOutputs;
            Object obj = byKey.get(label);
            if (obj == null) {
                obj = new StringBuilder();
                byKey.put(label, obj);
            }
            ((StringBuilder) obj).append(written);
            this.listedSections.add(label);
        }
    }

    /**
     * Returns the raw output on success and null on any failure, including a command not run for
     * lack of time.
     */
    public final String quickValue(String command) {
        Intrinsics.checkNotNullParameter(command, "command");
        CommandOutput commandOutput = execute(command);
        if (commandOutput.label == null) {
            return commandOutput.output;
        }
        return null;
    }

    public final synchronized void addField(String label, String value) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(value, "value");
        if (!this.finished) {
            ReportText.appendField(this.output, label, value);
        }
    }

    /**
     * An empty list still writes one field under the given label, with a dash as its value.
     */
    public final void addRows(String str, List list) {
        Intrinsics.checkNotNullParameter(list, "rows");
        if (list.isEmpty()) {
            addField(str, "—");
        }
        for (Pair obj : (List<Pair>) list) {
            addField((String) obj.first, (String) obj.second);
        }
    }

    // Bit 8 of the mask starts a fresh outputs list, bit 16 swaps the output filter.
    public static List runCommands(ReportSection reportSection, String str, String str2, List list, List arrayList, int i) {
        q0.l_2 mapper = CommandList.scrubber;
        if ((i & 8) != 0) {
            arrayList = new ArrayList();
        }
        if ((i & 16) != 0) {
            mapper = new ReportMapper(20);
        }
        Intrinsics.checkNotNullParameter(list, "commands");
        Intrinsics.checkNotNullParameter(arrayList, "outputs");
        ArrayList notes = new ArrayList();
        ArrayList failures = new ArrayList();
        for (Pair pair : (List<Pair>) list) {
            String label = (String) pair.first;
            String command = (String) pair.second;
            CommandOutput commandOutput = reportSection.execute(command);
            // The filter runs before the line-count check and the trim, so both see the filtered
            // text.
            String output = (String) mapper.apply2(commandOutput.output);
            String failure = commandOutput.label;
            Intrinsics.checkNotNullParameter(output, "output");
            Integer cutAt = ReportHelpers.validateLineCount(command, output);
            String trimmed = Strings.trimEnd(output).toString();
            // Each block reads "== label", then a cut note if any, the trimmed output, "(reason,
            // partial output kept)" for a failure with text, and a blank line. The label counts as
            // listed on success or when partial text exists.
            synchronized (reportSection) {
                if (!reportSection.finished) {
                    LinkedHashMap byKey = reportSection.sectionOutputs;
                    Object obj = byKey.get(str2);
                    if (obj == null) {
                        obj = new StringBuilder();
                        byKey.put(str2, obj);
                    }
                    StringBuilder builder = (StringBuilder) obj;
                    builder.append("== ");
                    builder.append(label);
                    builder.append(cutAt != null ? " (cut at " + cutAt + " lines)" : "");
                    builder.append('\n');
                    if (trimmed.length() > 0) {
                        builder.append(trimmed);
                        builder.append('\n');
                    }
                    if (failure != null) {
                        builder.append('(');
                        builder.append(failure);
                        builder.append(trimmed.length() > 0 ? ", partial output kept" : "");
                        builder.append(")\n");
                    }
                    builder.append('\n');
                    if (failure == null || trimmed.length() > 0) {
                        reportSection.listedSections.add(str2);
                    }
                    // A failed command goes into outputs with a null value, even when partial text
                    // was written above.
                    if (failure != null) {
                        output = null;
                    }
                    arrayList.add(new Pair(label, output));
                }
            }
            if (failure != null) {
                notes.add(label + ": " + failure);
                app.util.Strings.addPair(label, failure, failures);
                continue;
            }
            // Cut notes are added only for commands that did not fail, because a failure note
            // takes their place.
            if (cutAt != null) {
                notes.add(label + ": cut at " + cutAt + " lines");
            }
        }
        ArrayList reasons = new ArrayList(CollectionsKt.collectionSizeOrDefault(failures, 10));
        int size = failures.size();
        int index = 0;
        while (index < size) {
            Object obj = failures.get(index);
            index++;
            reasons.add((String) ((Pair) obj).second);
        }
        List distinctReasons = Joiner.distinct(reasons);
        boolean anyOutput = false;
        // This scan covers the whole outputs list, so entries already in a list passed in by the
        // caller also count.
        for (Object obj : arrayList) {
            if (((Pair) obj).second != null) {
                anyOutput = true;
                break;
            }
        }
        // Suppose two commands were both not run because the section ran out of time. That gives
        // no output and one distinct reason, so a single problem with that reason is filed under
        // the section name instead of one per command.
        if (!anyOutput && distinctReasons.size() == 1) {
            reportSection.addProblem(str, (String) Joiner.single(distinctReasons));
        } else {
            for (Object obj : failures) {
                Pair failed = (Pair) obj;
                reportSection.addProblem(str + ", " + (String) failed.first, (String) failed.second);
            }
        }
        boolean contains;
        synchronized (reportSection) {
            contains = reportSection.listedSections.contains(str2);
        }
        // The field reads "Listed in" plus the notes when any output exists, or "Partly listed in"
        // when only partial text was written. Otherwise it holds the single shared reason or all
        // the notes.
        reportSection.addField(str, anyOutput ? Joiner.joinToString(Joiner.plus(Lists.listOf("Listed in ".concat(str2)), notes), "\n", null, null, null, 62)
                : contains
                ? Joiner.joinToString(Joiner.plus(Lists.listOf("Partly listed in ".concat(str2)), notes), "\n", null, null, null, 62)
                : distinctReasons.size() == 1 ? (String) Joiner.single(distinctReasons) : Joiner.joinToString(notes, "\n", null, null, null, 62));
        return arrayList;
    }

    // The deadline is in System.nanoTime() units; a single command gets at most 15 s.
    public final CommandOutput execute(String command) {
        Intrinsics.checkNotNullParameter(command, "command");
        // A non-null reason from the shell supplier skips the command before the deadline is
        // checked.
        String str = (String) this.shell.call();
        if (str != null) {
            return new CommandOutput("", null, "not run, ".concat(str));
        }
        long j = this.deadline - System.nanoTime();
        // Nanoseconds become milliseconds by truncation, so less than 1 ms left counts as out of
        // time. With 40 s left the timeout is 15000, and with 3.5 s left it is 3500.
        long j_2 = j / 1000000L;
        if (j_2 <= 0) {
            return new CommandOutput("", null, "not run, the section ran out of time");
        }
        BooleanSetter booleanSetter = this.runner;
        Long timeout = Math.min(15000L, j_2);
        return (CommandOutput) booleanSetter.apply(command, timeout);
    }

    public final CommandOutput runLabeled(String label, String command, String placeholder) {
        String obj;
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(command, "command");
        CommandOutput execute = execute(command);
        Integer validateLineCount = ReportHelpers.validateLineCount(command, execute.output);
        // The field holds the description, plus a cut note on its own line when the line count was
        // capped.
        addField(label, execute.describe(placeholder) + (validateLineCount != null ? "\n(cut at " + validateLineCount + " lines)" : ""));
        String snippet = execute.label;
        // The problem is the failure reason, or the trimmed output when a successful run matched
        // the no-answer pattern. The CommandOutput is returned either way.
        if (snippet != null) {
            obj = snippet;
        } else {
            obj = Strings.trim(execute.output).toString();
            if (!ReportText.noAnswerPattern.containsMatchIn(obj)) {
                obj = null;
            }
        }
        String str = obj;
        if (str != null) {
            addProblem(label, str);
        }
        return execute;
    }
}
