/*
 * Builds a text report one section at a time. Each section runs on its own daemon thread under a
 * per-section timeout, which is capped by a total budget counted from construction. After each
 * section, its output, selected raw outputs and problem notes are merged into this builder. Notes
 * are grouped by reason and timings are recorded. Another thread can set `cancelled` and cancel
 * `sectionTask` to stop the budgeted section that is running.
 */
package app.report;

import app.bridge.RootTask;
import app.call.BooleanSetter;
import app.call.Mapper;
import app.lang.Pair;
import app.device2.ProbeTask;
import app.diagnostics.DispatchCallable;
import app.dispatch.RouteDispatcher;
import app.functions.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ReportBuilder {
    /**
     * Holds the budgeted section that is running, and is null between sections. It is volatile so
     * that another thread can see it and cancel it.
     */
    public volatile FutureTask sectionTask;

    public final BooleanSetter run;

    public final long timeoutMillis;

    public final long budgetMillis;

    public final long startNanos;

    /**
     * This is the construction time plus the budget. For example, a budget of 60000 ms puts the
     * deadline 60 s after the constructor ran.
     */
    public final long deadlineNanos;

    /**
     * A value of 0 means not stopped yet. In that case elapsedMillis measures up to the current
     * time.
     */
    public long stopNanos;

    public final StringBuilder report;

    public final LinkedHashMap raw;

    /**
     * Maps each reason to the labels that hit it. Two sections that both time out with the same
     * message share one entry, in insertion order, and duplicates are kept.
     */
    public final LinkedHashMap notesByReason;

    public final ArrayList timings;

    public long lastMarkNanos;

    public int lastSection;

    public String header;

    /**
     * This is volatile because stopReason and runSection read it on other threads.
     */
    public volatile boolean cancelled;

    public ReportBuilder(RouteDispatcher run, long timeoutMillis, long budgetMillis) {
        Intrinsics.checkNotNullParameter(run, "run");
        this.run = run;
        this.timeoutMillis = timeoutMillis;
        this.budgetMillis = budgetMillis;
        this.startNanos = System.nanoTime();
        long budgetNanos = budgetMillis * 1000000;
        long start = this.startNanos;
        this.deadlineNanos = budgetNanos + start;
        this.report = new StringBuilder();
        this.raw = new LinkedHashMap();
        this.notesByReason = new LinkedHashMap();
        this.timings = new ArrayList();
        this.lastMarkNanos = start;
        this.lastSection = -1;
        this.header = "";
    }

    public final synchronized long elapsedMillis() {
        long end;
        end = this.stopNanos;
        if (end == 0) {
            end = System.nanoTime();
        }
        // For example, stopping 2.5 s after construction gives 2500, because the nanosecond
        // difference is divided by 1000000.
        return (end - this.startNanos) / 1000000;
    }

    public final void addNote(String label, String why) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(why, "why");
        LinkedHashMap byReason = this.notesByReason;
        Object notes = byReason.get(why);
        if (notes == null) {
            notes = new ArrayList();
            byReason.put(why, notes);
        }
        ((List) notes).add(label);
    }

    public final synchronized void stop() {
        // Only the first call records the stop time, and later calls keep it.
        if (this.stopNanos == 0) {
            this.stopNanos = System.nanoTime();
        }
    }

    public final void startSection(String title) {
        StringBuilder sb = this.report;
        // A blank line goes between sections, but never before the first one.
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(title).append('\n');
    }

    public final void addLine(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.report.append(value).append('\n');
    }

    public final void addField(String label, String value) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(value, "value");
        ReportText.appendField(this.report, label, value);
    }

    /**
     * Runs one section on its own daemon thread and waits for it at most the section timeout
     * (or less, when the report's budget is nearly spent). When the section cannot run or does not
     * finish, the fallback is returned and the reason is written into the report.
     */
    public final Object runSection(String label, Object fallback, boolean opensSection, boolean ignoresBudget, kotlin.jvm.functions.Function1 body) {
        String outcomeTerm;
        long millis = this.timeoutMillis;
        if (opensSection) {
            startSection(label);
        }
        if (!ignoresBudget) {
            // This is the budget left in milliseconds, and it is zero or negative once the
            // deadline has passed.
            millis = Math.min(millis, (this.deadlineNanos - System.nanoTime()) / 1000000);
        }
        long limitMillis = millis;
        if (ignoresBudget) {
            outcomeTerm = null;
        } else {
            // Sections that ignore the budget skip this check entirely, so they still run after a
            // cancel or after the deadline.
            String reason = stopReason();
            if (reason == null) {
                // This also catches less than 1 ms left, where stopReason still returns null but
                // the limit rounds down to 0.
                reason = limitMillis <= 0 ? "the report ran out of time (" + ReportHelpers.toSeconds(this.budgetMillis) + " s)" : null;
            }
            outcomeTerm = reason;
        }
        if (outcomeTerm != null) {
            addField(label, "not read, ".concat(outcomeTerm));
            addNote(label, outcomeTerm);
            return fallback;
        }
        // The section gets its own deadline at the same limit. A budgeted section is also given
        // stopReason as a stop check.
        ReportSection reportSection = new ReportSection(this.run, System.nanoTime() + (1000000 * limitMillis), !ignoresBudget ? new RootTask(0, this, ReportBuilder.class, "stopReason", "stopReason()Ljava/lang/String;", 0, 0, 16) : new ProbeTask(8));
        FutureTask futureTask = new FutureTask(new DispatchCallable(body, reportSection, 4));
        if (!ignoresBudget) {
            this.sectionTask = futureTask;
            // The flag is read after the task is published. A cancel that comes at the same moment
            // either finds the task or is seen here.
            if (this.cancelled) {
                futureTask.cancel(false);
            }
        }
        Thread thread = new Thread(futureTask, "model-report-section");
        thread.setDaemon(true);
        thread.start();
        Object result = fallback;
        outcomeTerm = "not finished, the report was cancelled";
        try {
            // A timeout does not cancel the task. The daemon thread is left running while the
            // report moves on.
            result = futureTask.get(limitMillis, TimeUnit.MILLISECONDS);
            outcomeTerm = null;
        } catch (TimeoutException e) {
            outcomeTerm = "did not answer in " + ReportHelpers.toSeconds(limitMillis) + " s";
        } catch (CancellationException e) {
            // the outcome stays "not finished, the report was cancelled"
        } catch (ExecutionException e) {
            Throwable sectionCause = e.getCause();
            if (sectionCause == null) {
                sectionCause = e;
            }
            // serious errors propagate; everything else only skips the section
            if ((sectionCause instanceof Error) && !(sectionCause instanceof LinkageError)) {
                // Errors other than LinkageError are rethrown unchanged. A NoClassDefFoundError,
                // for example, instead produces "Skipped, NoClassDefFoundError: ...".
                throw sneakyThrow(sectionCause);
            }
            outcomeTerm = "Skipped, " + sectionCause.getClass().getSimpleName() + ": " + ReportHelpers.describeDetail(sectionCause.getMessage());
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        } finally {
            // The field is cleared on every path, including for sections that ignore the budget
            // and never set it.
            this.sectionTask = null;
        }
        StringBuilder sb = this.report;
        LinkedHashMap linkedHashMap = this.raw;
        // Take over what the section wrote, its raw outputs and its notes
        synchronized (reportSection) {
            Intrinsics.checkNotNullParameter(sb, "report");
            Intrinsics.checkNotNullParameter(linkedHashMap, "raw");
            reportSection.finished = true;
            sb.append(reportSection.output);
            for (Object item : reportSection.sectionOutputs.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                String key = (String) entry.getKey();
                StringBuilder sectionText = (StringBuilder) entry.getValue();
                // Only keys named in listedSections reach `raw`. Their text is appended, so the
                // same key from later sections adds on in order.
                if (reportSection.listedSections.contains(key)) {
                    Object rawText = linkedHashMap.get(key);
                    if (rawText == null) {
                        StringBuilder created = new StringBuilder();
                        linkedHashMap.put(key, created);
                        rawText = created;
                    }
                    ((StringBuilder) rawText).append((CharSequence) sectionText);
                }
            }
            Iterator it = reportSection.problems.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                Object next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                Pair pair = (Pair) next;
                addNote((String) pair.first, (String) pair.second);
            }
        }
        // The outcome field goes after whatever the section itself wrote.
        if (outcomeTerm != null) {
            addField(label, outcomeTerm);
            addNote(label, outcomeTerm);
        }
        return result;
    }

    public static Object runPart(ReportBuilder reportBuilder, String label, Object fallback, kotlin.jvm.functions.Function1 body, int mask) {
        // Bit 4 opens a new section, and a clear bit 8 means the budget is ignored. For example,
        // mask 4 opens a section and ignores the budget, mask 12 opens one under the budget, and
        // mask 8 stays budgeted without opening a section.
        return reportBuilder.runSection(label, fallback, (mask & 4) != 0, (mask & 8) == 0, body);
    }

    public final synchronized void mark(String label) {
        Intrinsics.checkNotNullParameter(label, "label");
        long nanoTime = System.nanoTime();
        // Records the milliseconds since the previous mark, or since construction for the first
        // mark, under the label.
        this.timings.add(new d0.b_2(label, Long.valueOf((nanoTime - this.lastMarkNanos) / 1000000)));
        this.lastMarkNanos = nanoTime;
    }

    public final String stopReason() {
        // A cancel takes precedence over the time limit when both apply.
        if (this.cancelled) {
            return "the report was cancelled";
        }
        if (System.nanoTime() < this.deadlineNanos) {
            return null;
        }
        return "the report ran out of time (" + ReportHelpers.toSeconds(this.budgetMillis) + " s)";
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
