/*
 * Runs shell commands and blocking reads under time limits, and tidies their text for reports.
 * runCommand and readWithTimeout each move the blocking work onto a daemon thread, so the caller
 * waits only a bounded time and the thread does not hold the JVM open. validateLineCount and
 * describeDetail work on the resulting strings, and timeoutMessage with toSeconds builds the
 * wording used for a timeout.
 */
package app.report;

import app.shell.OutputCollector;
import app.vehicle.ReadTask;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Free helpers for the report sources. */
public abstract class ReportHelpers {
    /**
     * Matches a command ending in "head -n N", optionally followed by "; } 3>&1" and then ";
     * true"; group 1 is N. "dmesg | head -n 200; true" gives 200.
     */
    public static final x0.i_2 HEAD_COMMAND_PATTERN = new x0.i_2("head -n (\\d+)\\s*(;\\s*\\}\\s*3>&1\\s*)?(;\\s*true\\s*)?$");
    public static final x0.i_2 UUID_PATTERN = new x0.i_2("\\b[0-9A-Fa-f]{8}(-[0-9A-Fa-f]{4}){3}-[0-9A-Fa-f]{12}\\b");
    public static final x0.i_2 SHORT_HEX_PATTERN = new x0.i_2("\\b[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}\\b");
    public static final x0.i_2 EMAIL_PATTERN = new x0.i_2("\\S+@\\S+");
    /**
     * Five or more digits in a row; a four-digit number does not match.
     */
    public static final x0.i_2 LONG_DIGITS_PATTERN = new x0.i_2("\\d{5,}");

    public static final CommandOutput runCommand(List list, long timeout, Function1 spawn, int softLimit) {
        Intrinsics.checkNotNullParameter(spawn, "spawn");
        try {
            Process proc;
            try {
                proc = (Process) spawn.invoke(list);
            } catch (Exception e) {
                // the spawn function may throw an IOException it does not declare
                if (!(e instanceof IOException)) {
                    throw e;
                }
                // A spawn failure that is an IOException becomes an empty result marked "no shell"
                // instead of an exception; anything else propagates.
                return new CommandOutput("", null, "no shell");
            }
            StringBuilder buf = new StringBuilder();
            Thread collector = new Thread(new OutputCollector(proc, buf, softLimit), "report-command");
            collector.setDaemon(true);
            collector.start();
            // Thread.join(0) would wait forever, so a timeout below 1 ms is raised to 1 ms.
            collector.join(timeout < 1 ? 1L : timeout);
            String toString;
            if (collector.isAlive()) {
                // The collector is still reading, so the process is killed. The output gathered so
                // far is read under buf's lock and returned with the timeout message and no exit
                // code.
                proc.destroyForcibly();
                synchronized (buf) {
                    toString = buf.toString();
                    Intrinsics.checkNotNullExpressionValue(toString, "toString(...)");
                }
                return new CommandOutput(toString, null, timeoutMessage(timeout));
            } else {
                // The collector has finished, but the process gets one more second to exit. If it
                // does not exit, it is killed and reported as a timeout as well.
                Integer exit = proc.waitFor(1L, TimeUnit.SECONDS) ? proc.exitValue() : null;
                if (exit == null) proc.destroyForcibly();
                synchronized (buf) {
                    toString = buf.toString();
                }
                Intrinsics.checkNotNullExpressionValue(toString, "synchronized(...)");
                // Error text: null for exit 0, "exited 3" for exit 3, and the timeout message when
                // no exit code was obtained.
                return new CommandOutput(toString, exit, exit != null && exit == 0 ? null : exit == null ? (String) timeoutMessage(timeout) : "exited " + exit);
            }
        } catch (InterruptedException e) {
            // Rethrown unwrapped even though the method declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    public static final Object readWithTimeout(q0.a_2 read) {
        Intrinsics.checkNotNullParameter(read, "read");
        FutureTask task = new FutureTask(new ReadTask(read, 2));
        Thread reader = new Thread(task, "report-read");
        reader.setDaemon(true);
        reader.start();
        try {
            // Waits at most 3 s. On timeout it returns null and leaves the reader thread running
            // as a daemon.
            Object obj = task.get(3000L, TimeUnit.MILLISECONDS);
            return obj;
        } catch (TimeoutException e) {
            return null;
        } catch (ExecutionException e2) {
            // A failure inside the read surfaces as its own cause rather than as
            // ExecutionException.
            throw sneakyThrow(e2.getCause() != null ? e2.getCause() : e2);
        } catch (InterruptedException e3) {
            throw sneakyThrow(e3);
        }
    }

    /** The N of a trailing {@code head -n N} (N of 10 or more) when the output filled all N lines, else null. */
    public static final Integer validateLineCount(String command, String output) {
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(output, "output");
        if (!x0.l_2.N(output)) {
            String trimmedCommand = x0.l_2.n0(command).toString();
            x0.f_2 match = HEAD_COMMAND_PATTERN.b(trimmedCommand);
            Integer num = null;
            if (match != null) {
                String value = (String) match.a().get(1);
                Integer requestedLines = value != null ? Integer.parseInt(value) : null;
                if (requestedLines != null) {
                    num = requestedLines >= 10 ? requestedLines : null;
                }
                if (num != null) {
                    // With "head -n 50", output that x0.l_2.R counts at 50 or more lines returns
                    // 50, and 49 lines return null.
                    return x0.l_2.R(x0.l_2.o0(output).toString()).size() >= num ? num : null;
                }
            }
        }
        return null;
    }

    public static final String timeoutMessage(long timeout) {
        return "did not answer in " + toSeconds(timeout) + " s";
    }

    public static final long toSeconds(long millis) {
        // Rounds up: 1 → 1, 1000 → 1, 1001 → 2, 0 → 0.
        return (millis + 999) / 1000;
    }

    // blanks ids and e-mail addresses, masks long numbers, then cuts to 160 chars
    public static final String describeDetail(String str) {
        // Null yields "no detail", as does any text for which x0.l_2.N returns true.
        if (str == null || x0.l_2.N(str)) return "no detail";
        // The UUID pattern runs before the short-hex and long-digit patterns because both of those
        // also match inside a UUID, for example its middle 4-4 pair or an all-digit first group of
        // eight.
        String s = UUID_PATTERN.f(str, "-");
        s = SHORT_HEX_PATTERN.f(s, "-");
        s = EMAIL_PATTERN.f(s, "-");
        s = LONG_DIGITS_PATTERN.f(s, "#");
        s = x0.l_2.m0(160, s);
        return s;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at each call site as an unchecked type, so the compiler asks for no throws
        // clause. The RuntimeException return type only lets callers write throw sneakyThrow(...),
        // so the control flow visibly ends there.
        throw (T) thrown;
    }
}
