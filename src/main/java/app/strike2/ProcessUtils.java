/*
 * Helpers for running an external command and for scrubbing output lines before they are kept.
 * runCommand captures the merged stdout and stderr within a time limit. sanitizeLine applies the
 * four patterns in a fixed order to remove terminal escapes and mask sensitive text.
 */
package app.strike2;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.command.ListResult;
import app.vehicle.TaskRunnable;

public abstract class ProcessUtils {
    public static final x0.i_2 ANSI_ESCAPE = new x0.i_2("\u001b\\[[0-?]*[ -/]*[@-~]");
    public static final x0.i_2 LONG_TOKEN = new x0.i_2("[A-Za-z0-9_+/=-]{32,}");
    public static final x0.i_2 EMAIL = new x0.i_2("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
    public static final x0.i_2 CONTROL_CHARS = new x0.i_2("\\p{Cntrl}+");

    public static final ListResult runCommand(ProcessBuilder processBuilder) throws IOException, InterruptedException {
        // Merging stderr into stdout lets a single reader thread collect all output.
        processBuilder.redirectErrorStream(true);
        Process start = processBuilder.start();
        StringBuffer stringBuffer = new StringBuffer();
        // Background reader collects the merged process output
        Thread thread = new Thread(new TaskRunnable(start, stringBuffer, 17), "acme-online-command");
        thread.setDaemon(true);
        thread.start();
        // Waits up to 90 seconds; on timeout the process is killed, given 2 more seconds, and
        // reported with exit value -1.
        boolean waitFor = start.waitFor(90000L, TimeUnit.MILLISECONDS);
        if (!waitFor) {
            start.destroyForcibly();
            start.waitFor(2L, TimeUnit.SECONDS);
        }
        // The reader gets at most one more second, so any output it has not appended by then is
        // missing from the result.
        thread.join(1000L);
        int exitValue = waitFor ? start.exitValue() : -1;
        String string = stringBuffer.toString();
        return new ListResult(exitValue, x0.l_2.n0(string).toString());
    }

    // Strips escape codes and masks secrets, names, e-mails and long tokens; null when nothing is left
    public static final String sanitizeLine(String line, List secrets, List names) {
        // Escape codes are removed first so they cannot split a secret, name or e-mail and keep it
        // from matching.
        String str = ANSI_ESCAPE.f(line, "");
        Iterator it = secrets.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            if (!x0.l_2.N(str2)) {
                str = x0.t_2.z(str, str2, "[secret]");
            }
        }
        Iterator it2 = names.iterator();
        while (it2.hasNext()) {
            String str3 = (String) it2.next();
            if (!x0.l_2.N(str3)) {
                String quote = Pattern.quote(str3);
                // The lookarounds require a non-alphanumeric neighbour on both sides: name "ann"
                // masks "Ann said" but leaves "annual" alone.
                String pattern = "(?<![A-Za-z0-9])" + quote + "(?![A-Za-z0-9])";
                Pattern compile = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                String replaceAll = compile.matcher(str).replaceAll("[name]");
                str = replaceAll;
            }
        }
        String f = EMAIL.f(str, "[email]");
        String f2 = LONG_TOKEN.f(f, "[redacted]");
        String n = x0.l_2.m0(500, x0.l_2.n0(CONTROL_CHARS.f(f2, " ")).toString());
        if (n.length() == 0) {
            return null;
        }
        return n;
    }
}
