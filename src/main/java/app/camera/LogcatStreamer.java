package app.camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.call.Mapper;
import app.call.Supplier;
import app.call.TriFunction;
import app.functions.FunctionReferenceImpl;
import app.functions.Intrinsics;
import app.strike2.CommonUtils;
import kotlin.text.Charsets;
import kotlin.Unit;

/**
 * Follows the log from the given time and hands each line to onLine until keepReading returns
 * false or the stream ends.
 */
public final class LogcatStreamer extends FunctionReferenceImpl implements TriFunction {
    public static final LogcatStreamer instance = new LogcatStreamer(3, FrameUtil.class, "followCameraPower", "followCameraPower(Ljava/lang/String;Lkotlin/jvm/functions/Function0;Lkotlin/jvm/functions/Function1;)V", 1);

    @Override // app.call.TriFunction
    public final Object apply(Object sinceArg, Object keepReadingArg, Object onLineArg) {
        String since = (String) sinceArg;
        Supplier keepReading = (Supplier) keepReadingArg;
        Mapper onLine = (Mapper) onLineArg;
        Intrinsics.checkNotNullParameter(since, "p0");
        Intrinsics.checkNotNullParameter(keepReading, "p1");
        Intrinsics.checkNotNullParameter(onLine, "p2");
        Process process;
        try {
            // Reads the main and system buffers in threadtime format, starting at since and
            // filtered by the regex; stderr is merged, so error output also reaches onLine. If the
            // process cannot start, onLine is never called.
            process = new ProcessBuilder("logcat", "-v", "threadtime", "-b", "main,system", "-T", since, "-e", "AIS_PM_(SUSPEND|RESUME)").redirectErrorStream(true).start();
        } catch (IOException e) {
            return Unit.INSTANCE;
        }
        // Cleared in finally only while it still refers to this process, so a process stored later
        // is kept.
        FrameUtil.shellProcess = process;
        try {
            InputStream inputStream = process.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
            try {
                // readLine blocks, so a stop request takes effect only after the next line arrives
                // or the stream closes.
                while ((Boolean) keepReading.invoke()) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    onLine.apply(line);
                }
            } catch (Throwable e) {
                CommonUtils.closeSafely(reader, e);
                throw e;
            }
            reader.close();
        } catch (IOException e) {
            // An I/O failure just ends following the log.
        } finally {
            // The process is destroyed on every exit path, normal or failing.
            process.destroy();
            if (FrameUtil.shellProcess == process) {
                FrameUtil.shellProcess = null;
            }
        }
        return Unit.INSTANCE;
    }

    public LogcatStreamer(int i, Class arg3, String str, String str2, int i2) {
        super(i, arg3, str, str2, i2);
    }
}
