package app.device2;

import app.vehicle.DispatchTask;
import app.call.Supplier;
import kotlin.jvm.functions.Function1;

/** Watches the connection after a strike, checking every {@code CHECK_EVERY} ms for up to
 *  {@code SPAN} ms. While it is down with code 0, Wi-Fi on and the network not joined, the
 *  retry action runs, at most {@code MAX_STRIKES_PER_SPAN} times until the connection is back.
 *  {@code onStart} runs once the connection is seen down, {@code onEnd} once it is back. */
public final class WifiStrikeMonitor {

    public final Supplier stateProvider;

    /** true while Wi-Fi is on, so a retry is allowed. */
    public final Supplier wifiOn;

    /** true once the network is joined again. */
    public final Supplier networkJoined;

    /** called for each retry. */
    public final Supplier retryAction;

    public final DispatchTask onStart;
    public final DispatchTask onEnd;

    public final ElapsedRealtimeClock2 clock;
    public final Function1 delayer;

    public boolean running;
    public int strikeCount;

    private static final long SPAN = 60_000;            // monitor for at most this long
    private static final long CHECK_EVERY = 500;        // check period
    private static final int MAX_STRIKES_PER_SPAN = 3;  // retries until the connection is back

    public WifiStrikeMonitor(Supplier stateProvider,
                             Supplier wifiOn,
                             Supplier networkJoined,
                             Supplier retryAction,
                             DispatchTask onStart,
                             DispatchTask onEnd) {
        this.stateProvider = stateProvider;
        this.wifiOn = wifiOn;
        this.networkJoined = networkJoined;
        this.retryAction = retryAction;
        this.onStart = onStart;
        this.onEnd = onEnd;
        this.clock = ElapsedRealtimeClock2.INSTANCE;
        this.delayer = ThreadSleep.SLEEP;
    }

    /** @param restart true runs the watch again, even while one already runs */
    public void monitor(boolean restart) {
        // The state is read once before any check, so a connected state without code 0 ends the
        // call at once and clears the strike count, even when restart is true.
        AdbStatus initial = (AdbStatus) stateProvider.call();
        // Nothing to watch: connected without code 0.
        if (((initial.code == null || initial.code != 0)
                && initial.connected)) {
            strikeCount = 0;
            running = false;
            return;
        }
        // With restart true a second loop can run beside the first; both share strikeCount and
        // running.
        if (running && !restart) {
            // a watch is already running
            return;
        }
        running = true;

        AdbStatus state = initial;
        // SPAN is measured from this reading. With SPAN 60000 and CHECK_EVERY 500 the loop reads
        // the state about 120 more times before it gives up.
        long start = ((Number) clock.invoke()).longValue();
        boolean started = false;
        while (true) {
            if (!state.connected) {
                // onStart runs at most once per call, on the first down reading.
                if (!started) {
                    onStart.invoke();
                    started = true;
                }
                // Down with code 0: retry, up to MAX_STRIKES_PER_SPAN times.
                if (state.code != null
                        && state.code == 0
                        && strikeCount < MAX_STRIKES_PER_SPAN
                        && !(Boolean) networkJoined.call()
                        && (Boolean) wifiOn.call()) {
                    // strikeCount is not cleared between down readings, so one outage gets at most
                    // 3 retries. It is cleared only when the connection is seen up.
                    strikeCount++;
                    retryAction.call();
                }
            } else {
                // running is cleared before onEnd runs, so a monitor call made from onEnd is not
                // turned away as already running.
                if (started) {
                    strikeCount = 0;
                    running = false;
                    onEnd.invoke();
                    return;
                }
                // connected without code 0: nothing to wait for
                if (state.code == null || state.code != 0) {
                    strikeCount = 0;
                    running = false;
                    return;
                }
            }
            if (((Number) clock.invoke()).longValue() - start >= SPAN) {
                running = false;
                return; // give up after SPAN
            }
            // monitor returns only when the watch ends, which can take up to SPAN plus one wait.
            delayer.invoke(CHECK_EVERY);
            state = (AdbStatus) stateProvider.call();
        }
    }
}
