// Uncaught-exception handler that leaves the crash in a file for the next start to report (installCrashHandler),
// then hands on to the previous handler. The file holds the thread name, the stack frames, and the exception last.
package app.device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    private final File file;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashLogHandler(File file, Thread.UncaughtExceptionHandler previous) {
        this.file = file;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            StringBuilder text = new StringBuilder(thread.getName()).append('\n');
            for (StackTraceElement frame : error.getStackTrace()) {
                text.append("at ").append(frame).append('\n');
            }
            text.append(error).append('\n');
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
