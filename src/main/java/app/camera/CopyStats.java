/*
 * Accumulates frame copy timings for one target size and, at most once per window, turns them into
 * a log line. Callers add to frames, copyNanos, maxNanos and withoutEncoder; takeSummary then
 * reads and resets these window counters.
 */
package app.camera;

import java.util.Locale;

public final class CopyStats {
    public final IntPair target;
    public final long intervalNanos;
    public long startNanos = -1L;
    public long frames = 0;
    public long withoutEncoder = 0;
    public long copyNanos = 0;
    public long maxNanos = 0;
    public long totalFrames;
    public long totalCopyNanos;
    public long totalMaxNanos;
    public long totalWithoutEncoder;
    public boolean reported = false;

    public CopyStats(int fps, IntPair target) {
        this.target = target;
        // Half a frame period in nanoseconds: 30 fps gives 500000000 / 30 = 16666666.
        this.intervalNanos = 500000000L / fps;
    }

    /**
     * The mean uses integer division before scaling, e.g. 10000000 ns over 3 frames is 3333333,
     * printed as "3.3 ms mean".
     */
    public static String formatStats(long frames, long copyNanos, long maxNanos) {
        if (frames == 0L) {
            return "no frame copied";
        }
        return String.format(Locale.US, "%.1f ms mean, %.1f ms worst",
                Double.valueOf(copyNanos / frames / 1E06), Double.valueOf(maxNanos / 1E06));
    }

    public final String takeSummary(long now) {
        String str = null;
        if (this.startNanos < 0) {
            this.startNanos = now;
        }
        long elapsed = now - this.startNanos;
        if (elapsed < 30000) {
            return null;
        }
        // After the first summary, a window is logged only if a frame lacked an encoder buffer or
        // the worst copy exceeded intervalNanos; the counters reset either way.
        if (!this.reported || this.withoutEncoder != 0 || this.maxNanos > this.intervalNanos) {
            int width = this.target.first;
            int height = this.target.second;
            long frames = this.frames;
            long seconds = elapsed / 1000;
            String formatStats = formatStats(frames, this.copyNanos, this.maxNanos);
            long withoutEncoder = this.withoutEncoder;
            str = "copying " + width + 'x' + height + ": " + frames + " frames in " + seconds + " s, " + formatStats + ", " + withoutEncoder + " without an encoder buffer";
        }
        this.reported = true;
        this.startNanos = now;
        this.frames = 0L;
        this.copyNanos = 0L;
        this.maxNanos = 0L;
        this.withoutEncoder = 0L;
        return str;
    }
}
