/*
 * Dumps the main, system and crash log buffers through logcat and returns the filtered lines as a
 * list, or null when the command cannot start, reading fails or the thread is interrupted. A null
 * argument asks for the last 3000 lines; a millisecond time asks for lines from that moment on.
 */
package app.device2;

import collections.LineSource;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;

public final class RecentAndroidLog extends FunctionReferenceImpl implements Function1 {
    public static final RecentAndroidLog INSTANCE = new RecentAndroidLog(1, LogFilter.class, "recentAndroidLog", "recentAndroidLog(Ljava/lang/Long;)Ljava/util/List;", 1);

    @Override
    public final Object invoke(Object obj) {
        Long since = (Long) obj;
        Closeable closeable;
        Process process;
        // reading the field makes sure LogFilter is initialized
        x0.i_2 pattern = LogFilter.adbPattern;
        try {
            String str = "3000";
            if (since != null) {
                long longValue = since;
                // Formats the time in the default time zone, in a month-day pattern that logcat's
                // -t takes as a start time instead of a line count.
                String format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(longValue));
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                str = format;
            }
            // -d dumps and exits instead of following the log; stderr is merged so error text
            // arrives as lines too.
            process = new ProcessBuilder("logcat", "-d", "-v", "threadtime", "-b", "main,system,crash", "-t", str).redirectErrorStream(true).start();
            InputStream inputStream = process.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            closeable = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
        } catch (IOException e) {
            return null;
        }
        try {
            List list;
            try {
                // The reader-backed sequence can be iterated only once, and the filter keeps lines
                // for which the predicate returns true.
                list = SequencesKt.toList(new FilteringSequence(new ConstrainedOnceSequence(new LineSource(2, closeable)), true, new DaemonAction(13)));
            } catch (Throwable th) {
                // Closes the reader while keeping the original throwable; a rethrown IOException
                // reaches the outer catch and yields null.
                CloseableKt.closeFinally(closeable, th);
                throw th;
            }
            closeable.close();
            // The stream is read to its end by now; a process still alive after 10 seconds is
            // killed, yet the lines read are still returned.
            if (!process.waitFor(10L, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            return list;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public RecentAndroidLog(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
