/*
 * Reads the screen size by running the shell command wm size and waiting at most 2 s. It takes the
 * first pair of 3- to 5-digit numbers joined by x from the output. The result is an IntPair of
 * width then height, or null on timeout, I/O error, interrupt or output without such a pair. The
 * class also holds a volatile cached Display and a lazy value built from ProbeTask(1).
 */
package app.device2;

import android.view.Display;

import app.camera.IntPair;
import app.functions.Intrinsics;
import app.strike2.CommonUtils;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ScreenProbe {
    public static volatile Display cachedDisplay;
    public static final d0.d_2 screenLazy = new d0.d_2(new ProbeTask(1));

    public static final IntPair readScreenSize() {
        String str;
        try {
            // stderr is merged into stdout, so both reach the single reader below.
            Process processStart = new ProcessBuilder("wm", "size").redirectErrorStream(true).start();
            if (!processStart.waitFor(2000L, TimeUnit.MILLISECONDS)) {
                // A command still running after 2 s is killed and the probe gives up.
                processStart.destroyForcibly();
                return null;
            }
            InputStream inputStream = processStart.getInputStream();
            Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
            String strQ;
            try {
                strQ = g1.d_2.q(bufferedReader);
            } catch (Throwable th) {
                // On failure the reader goes to CommonUtils.closeSafely along with the error
                // before the error is rethrown; on success it is closed directly below.
                CommonUtils.closeSafely(bufferedReader, th);
                throw th;
            }
            bufferedReader.close();
            str = strQ;
        } catch (IOException | InterruptedException unused) {
            str = null;
        }
        if (str == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("(\\d{3,5})x(\\d{3,5})");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        Matcher matcher = pattern.matcher(str);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        x0.f_2 matchFindNext = !matcher.find(0) ? null : new x0.f_2(matcher, str);
        if (matchFindNext == null) {
            return null;
        }
        // For example, output "Physical size: 1080x2400" gives IntPair(1080, 2400); only the first
        // match counts, even if another size line follows.
        return new IntPair(Integer.parseInt((String) ((e0.c0_2) matchFindNext.a()).get(1)), Integer.parseInt((String) ((e0.c0_2) matchFindNext.a()).get(2)));
    }
}
