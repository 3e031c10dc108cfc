/*
 * Keeps a text trace of Wi-Fi changes around strikes. logStrike reads the current Wi-Fi state, and
 * under lock turns the difference from the previous reading into event strings, then updates
 * lastSeen, lastLive and lastCar. A non-empty event list becomes one line that appendTrace stamps
 * with wall time and appends to traceFile, rewriting the file once it grows large. Lines with
 * notable events are also queued in pendingCommit, and a PageTask is posted to the single worker
 * thread only by the caller that flips flushQueued from false to true.
 */
package app.device2;

import app.device.StateSupplier;
import app.dispatch.PageTask;
import app.io.FileIo;
import app.strike.CollectionAppender;
import app.strike.EmptyLists;
import app.strike.Joiner;
import app.text.StringUtils;
import app.text.Strings;
import app.text.TextEncoding;
import app.vehicle.NamedThreadFactory;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WifiTraceLogger {
    public final File traceFile;
    public final StateSupplier wifiState;
    public final Function0 powerSampler;
    public final Function0 clock;    // time for the trace timestamps
    public final Executor worker;
    /**
     * lock guards the comparison state and pendingCommit, while traceLock only serializes file
     * writes, so slow disk work does not block state tracking.
     */
    public final Object lock = new Object();
    public final Object traceLock = new Object();
    public final ArrayList<String> pendingCommit = new ArrayList<>();
    /**
     * Only the thread that flips this from false to true posts a flush task.
     */
    public final AtomicBoolean flushQueued = new AtomicBoolean(false);
    /**
     * The last Wi-Fi reading, with switchedOn carried over from the one before when a reading
     * lacks it.
     */
    public WifiNow lastSeen;
    /**
     * Signal-strength baseline passed to wifiEvents; null while no network is joined.
     */
    public Integer lastLive;
    public Boolean lastCar;
    /**
     * strikeOpen is never cleared here, so only the first logStrike writes a start line.
     * traceWarned keeps repeated write failures to one warning.
     */
    public boolean strikeOpen, traceWarned;
    public long lastFlush;
    public String lastLine;

    public WifiTraceLogger(File traceFile,
             StateSupplier wifiState) {
        // A single-thread executor runs posted tasks in order, off the caller's thread.
        ExecutorService service = Executors.newSingleThreadExecutor(new NamedThreadFactory(6));
        Intrinsics.checkNotNullParameter(service, "worker");
        this.traceFile = traceFile;
        this.wifiState = wifiState;
        this.powerSampler = WifiDumpReader.WIFI_DUMP;
        this.clock = WallClock.INSTANCE;
        this.worker = service;
    }

    public void logStrike(Boolean carOn) {
        // The supplier is called before taking the lock, so a slow read does not hold it.
        WifiNow now = (WifiNow) wifiState.call();
        List<String> events = new ArrayList<>();
        boolean notable;
        synchronized (lock) {
            WifiNow before = lastSeen;
            if (!strikeOpen) {
                strikeOpen = true;
                events.add("Strike started: car " + WifiTraceText.car(carOn) + ", " + (now == null ? "Wi-Fi unreadable"
                        : Intrinsics.areEqual(now.switchedOn, Boolean.FALSE) ? "Wi-Fi switched off"
                        : now.joined ? "Wi-Fi joined, " + WifiTraceText.network(now)
                        : Intrinsics.areEqual(now.switchedOn, Boolean.TRUE) ? "Wi-Fi on, no network joined"
                        : "Wi-Fi switching"));
            } else {
                // A car line is added only when carOn is known and differs from the last known
                // value.
                if (carOn != null && !carOn.equals(lastCar)) {
                    events.add("car " + WifiTraceText.car(carOn));
                }
                if (now != null && before != null) {
                    // Events compare the previous and current readings, with signal changes
                    // measured against the lastLive baseline.
                    CollectionAppender.addAll(events, WifiTraceText.wifiEvents(before, now, lastLive));
                } else if (now == null && before != null) {
                    // Losing a previously readable state is logged once; later null readings find
                    // a non-null before and log it again.
                    events.add("Wi-Fi unreadable");
                }
            }
            // A null carOn keeps the last known value.
            if (carOn != null) lastCar = carOn;
            if (now != null) {
                // Baseline rule: cleared when not joined, set on the first joined reading, and
                // moved only when an event mentions " dBm". Small drifts that produced no such
                // event are therefore still measured from the old baseline.
                if (!now.joined) {
                    lastLive = null;
                } else if (lastLive == null) {
                    lastLive = now.rssiDbm;
                } else if (!events.isEmpty() && events.stream().anyMatch(event -> Strings.contains(event, " dBm", false))) {
                    lastLive = now.rssiDbm;
                }

                // keep the last known on/off state when this reading lacks it
                Boolean switchedOn = now.switchedOn == null
                        ? (before != null ? before.switchedOn : null)
                        : now.switchedOn;
                // A fresh WifiNow is stored rather than the supplier's object, with switchedOn
                // merged in.
                WifiNow stateWithFlags = new WifiNow(switchedOn, now.joined, now.networkId, now.bssid, now.frequencyMhz, now.rssiDbm);
                lastSeen = stateWithFlags;
            }
            // Lines with a strike start, a join, leave, move or Wi-Fi switch are queued for the worker.
            notable = events.stream().anyMatch(event ->
                    StringUtils.startsWith(event, "Strike started", false) || StringUtils.startsWith(event, "joined", false) || StringUtils.startsWith(event, "left", false) || StringUtils.startsWith(event, "moved", false) || StringUtils.startsWith(event, "Wi-Fi switched", false));
        }
        if (!events.isEmpty()) {
            // Events are joined with "; " into one trace line.
            String line = Joiner.join(events, "; ", null, null, null, 62);
            // EmptyLists.EMPTY means no indented detail lines follow.
            appendTrace(line, EmptyLists.EMPTY);

            if (notable) {
                synchronized (lock) {
                    pendingCommit.add(line);
                }
                // If a flush is already queued, this line waits in pendingCommit for that task.
                if (flushQueued.compareAndSet(false, true)) {
                    worker.execute(new PageTask(11, this));
                }
            }
        }
    }

    public void appendTrace(String line, List<String> wifiDumpLog) {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = ((Number) clock.invoke()).longValue();
        String timestamp = timestampFormat.format(new Date(now));

        StringBuilder entryBuilder = new StringBuilder();
        entryBuilder.append(timestamp);
        entryBuilder.append("  ");
        entryBuilder.append(line);
        entryBuilder.append('\n');

        // indented detail lines
        for (String wifiDumpLine : (Iterable<String>) wifiDumpLog) {
            entryBuilder.append("    ");
            entryBuilder.append(wifiDumpLine);
            entryBuilder.append('\n');
        }
        String entry = entryBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(entry, "toString(...)");

        synchronized (traceLock) {
            try {
                FileIo.appendText(traceFile, entry);
                // Past 262144 bytes, the file is rewritten from DiagnosticsUtil.tailLines with the
                // lower limit 196608, which leaves room before the next rewrite.
                if (traceFile.length() > 262144) {
                    File file = traceFile;
                    FileIo.writeText(file, DiagnosticsUtil.tailLines(196608, FileIo.readText(file, TextEncoding.DEFAULT)));
                }
                // A successful write clears the flag, so a later failure warns again.
                traceWarned = false;
            } catch (IOException ex) {
                // Only the first failure in a run of failures prints a warning to standard output;
                // the entry itself is dropped.
                if (!traceWarned) {
                    StringBuilder warnBuilder = new StringBuilder();
                    warnBuilder.append("could not keep the Wi-Fi trace: ");
                    warnBuilder.append(ex.getMessage());
                    String warn = warnBuilder.toString();
                    Intrinsics.checkNotNullParameter(warn, "message");
                    StringBuilder logBuilder = new StringBuilder();
                    logBuilder.append(System.currentTimeMillis());
                    logBuilder.append(" warn Wi-Fi ");
                    logBuilder.append(warn);
                    System.out.println((Object) logBuilder.toString());
                    System.out.flush();
                }
                traceWarned = true;
            }
        }
    }
}
