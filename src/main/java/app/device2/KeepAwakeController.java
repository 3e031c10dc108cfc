/*
 * Runs a session that asks the car, through numbered bus writes, to stay awake, and then watches
 * its answer. The caller drives tick(now), which switches on the state's ordinal: start the
 * session, ask repeatedly, wait for the answer read through reader, hold while polling, re-ask, or
 * finish a stop. nextTickAt records when the next tick is due. sendKeepAlive repeats the ping, the
 * request value and the camera refresh on its own timers. refused and release both go through
 * beginStop, and a later tick completes it with finishStop.
 */
package app.device2;

import app.device.StateSupplier;

import app.dispatch.RouteDispatcher;
import app.vehicle.DaemonCallback;
import app.call.Mapper;
import app.functions.Intrinsics;
import strings.Strings;
import app.lang.InvalidStateException;

public final class KeepAwakeController {

    public final RouteDispatcher bus;
    public final RouteDispatcher sender;
    public final DaemonCallback reader;
    public final StateSupplier camera;
    public final Mapper firstFormatter;
    public final Mapper secondFormatter;
    public SessionState state;
    public PowertrainMode mode;
    public boolean mirrorsOpen;
    public boolean extraFlag;
    public long nextTickAt;
    /**
     * One counter reused with different meanings: asks sent, missed answers while waiting, and
     * consecutive missed polls while holding. Each state change that needs it resets it to 0.
     */
    public int attempts;
    public boolean active;
    /**
     * Sent as the request value on every keep-alive; beginStop sets it to 0.
     */
    public int awakeRequest;
    public long nextPingAt;
    public long nextRequestAt;
    public long nextRefreshAt;
    /**
     * Null until the car first agrees and cleared by beginStop. It decides whether a failure is
     * logged as a refusal or a withdrawal, and whether release reports "released".
     */
    public Long agreedAt;
    /**
     * Counts high-voltage drops; only the first three are logged, and describe reports any count
     * above zero.
     */
    public int voltageDrops;
    public String status;

    public KeepAwakeController(RouteDispatcher bus, RouteDispatcher sender, DaemonCallback reader, StateSupplier camera) {
        ElapsedRealtimeTimer keepAwakeClock = ElapsedRealtimeTimer.INSTANCE;
        ByteFormatter byteFormatter = new ByteFormatter(1);
        ByteFormatter byteFormatter2 = new ByteFormatter(2);
        this.bus = bus;
        this.sender = sender;
        this.reader = reader;
        this.camera = camera;
        this.firstFormatter = byteFormatter;
        this.secondFormatter = byteFormatter2;
        this.state = SessionState.IDLE;
        this.mode = PowertrainMode.HYBRID;
        this.mirrorsOpen = true;
        this.awakeRequest = 1;
        this.status = "not asked";
    }

    public final void tick(long now) {
        int iOrdinal = this.state.ordinal();
        SessionState sessionState = SessionState.AWAITING;
        DaemonCallback reader = this.reader;
        RouteDispatcher bus = this.bus;
        switch (iOrdinal) {
            case 0:
                break;
            case 1:
                // With mirrorsOpen false this write is skipped.
                if (this.mirrorsOpen) {
                    bus.invoke(782237728, 1);
                }
                this.active = true;
                this.nextPingAt = now;
                this.nextRequestAt = now;
                // Ping and request fall due at once, but the first camera refresh comes 10 s after
                // the session starts.
                this.nextRefreshAt = 10000L + now;
                if (this.mode == PowertrainMode.HYBRID) {
                    bus.invoke(727711806, 0);
                }
                bus.invoke(1083183166, 0);
                bus.invoke(1083183164, 1);
                this.state = SessionState.REQUESTING;
                this.nextTickAt = now;
                break;
            case 2:
                ask();
                // After 20 asks at 500 ms apart, about 10 s, the controller moves on to waiting
                // for an answer with the counter reset.
                if (++this.attempts == 20) {
                    this.state = sessionState;
                    this.attempts = 0;
                }
                this.nextTickAt = now + 500L;
                return;
            case 3: {
                // A fresh wait, including the one after a re-ask, opens with one more ask; later
                // ticks only read the answer.
                if (this.attempts == 0) {
                    ask();
                }
                Integer num = (Integer) reader.apply2(this.mode.statusKey);
                int expected = this.mode.awakeValue;
                // A null answer counts as a miss. Twenty misses at 1000 ms apart end in refused.
                if (num == null || num.intValue() != expected) {
                    if (++this.attempts >= 20) {
                        refused(num);
                        return;
                    }
                    this.nextTickAt = now + 1000L;
                    return;
                }
                boolean agreedBefore = this.agreedAt != null;
                if (!agreedBefore) {
                    this.agreedAt = Long.valueOf(now);
                }
                this.state = SessionState.HOLDING;
                this.attempts = 0;
                // Holding polls at the mode's own pollMs interval.
                this.nextTickAt = now + this.mode.pollMs;
                if (!agreedBefore) {
                    String str = Strings.withTime(System.currentTimeMillis(),
                            " debug KeepAwake the car agreed to stay awake for surveillance");
                    System.out.println((Object) str);
                    System.out.flush();
                    return;
                }
                // A repeat agreement is logged only while voltageDrops is 3 or less, in step with
                // the drop messages.
                if (this.voltageDrops <= 3) {
                    String str = Strings.withTime(System.currentTimeMillis(),
                            " debug KeepAwake the car agreed to stay awake again");
                    System.out.println((Object) str);
                    System.out.flush();
                    return;
                }
                break;
            }
            case 4: {
                Integer num2 = (Integer) reader.apply2(this.mode.statusKey);
                int expected = this.mode.awakeValue;
                int count;
                if (num2 == null || num2.intValue() != expected) {
                    count = this.attempts + 1;
                } else {
                    count = 0;
                }
                // Misses count only while consecutive; one matching answer resets the count to 0.
                this.attempts = count;
                PowertrainMode mode = this.mode;
                // Example: with pollMs 1000, the 15th consecutive miss reaches 15000 and counts as
                // too long.
                boolean tooLong = count * mode.pollMs >= 15000L;
                // In ELECTRIC mode an answer of 2, or a run of misses that is too long, counts as
                // a voltage drop. It is then re-asked after 6 s, not refused. Other modes are
                // refused when misses run too long.
                if (mode == PowertrainMode.ELECTRIC && ((num2 != null && num2.intValue() == 2) || tooLong)) {
                    this.voltageDrops++;
                    bus.invoke(1083183166, 0);
                    this.state = SessionState.REASKING;
                    this.nextTickAt = now + 6000L;
                    if (this.voltageDrops <= 3) {
                        String str11 = "the car switched its high voltage off (answer " + num2 + "); asking it to agree again";
                        Intrinsics.checkNotNullParameter(str11, "message");
                        String str12 = Strings.withTimeAnd(System.currentTimeMillis(), " debug KeepAwake ", str11);
                        System.out.println((Object) str12);
                        System.out.flush();
                        return;
                    }
                    break;
                }
                if (tooLong) {
                    refused(num2);
                    return;
                }
                this.nextTickAt = now + this.mode.pollMs;
                return;
            }
            case 5:
                // Going back to waiting with attempts at 0 makes the next tick ask again.
                this.state = sessionState;
                this.attempts = 0;
                return;
            case 6:
                finishStop();
                return;
            default:
                throw new InvalidStateException();
        }
    }

    public final void sendKeepAlive(long now) {
        // Three independent timers: ping every 500 ms, request value every 1000 ms and camera
        // refresh every 10000 ms. Each is due again measured from this call's now.
        if (now >= this.nextPingAt) {
            this.sender.invoke(348127240, Notifications.MAGIC);
            this.nextPingAt = 500L + now;
        }
        if (now >= this.nextRequestAt) {
            this.bus.invoke(633339928, Integer.valueOf(this.awakeRequest));
            this.nextRequestAt = 1000L + now;
        }
        if (now >= this.nextRefreshAt) {
            this.camera.a();
            this.nextRefreshAt = now + 10000L;
        }
    }

    /**
     * Writes the release values and moves to STOPPING. It has no time argument, so the finishing
     * tick is set 5 s ahead on ElapsedRealtimeTimer.
     */
    public final void beginStop() {
        RouteDispatcher bus = this.bus;
        if (this.mode == PowertrainMode.HYBRID) {
            bus.invoke(727711806, 2);
        }
        bus.invoke(1083183166, 2);
        bus.invoke(1083183164, 0);
        bus.invoke(782237728, 2);
        this.awakeRequest = 0;
        this.agreedAt = null;
        this.state = SessionState.STOPPING;
        this.nextTickAt = ((Number) ElapsedRealtimeTimer.INSTANCE.get()).longValue() + 5000L;
    }

    /**
     * Restores the idle values and marks the session inactive; it runs only from tick in the
     * stopping state.
     */
    public final void finishStop() {
        RouteDispatcher bus = this.bus;
        if (this.mode == PowertrainMode.HYBRID) {
            bus.invoke(727711806, 0);
        }
        bus.invoke(1083183166, 0);
        this.active = false;
        this.state = SessionState.IDLE;
    }

    public final String describe() {
        String label = this.mode.label;
        String mirrors = this.mirrorsOpen ? "" : ", mirrors folded";
        int drops = this.voltageDrops;
        // Builds a suffix such as " (label, mirrors folded…)": the label always appears, the
        // mirror note only when folded, and the drop count only when above zero.
        return " (" + label + mirrors + (drops > 0 ? Strings.withCount(", high voltage drops ", drops) : "") + ")";
    }

    /**
     * Chooses refusal wording before any agreement and withdrawal wording after one, logs a
     * warning, then stops the session.
     */
    public final void refused(Integer answer) {
        if (this.agreedAt == null) {
            this.status = "refused by the car, answer " + answer;
            String str2 = "the car did not agree to stay awake (answer " + answer + "); the camera rests while it naps";
            Intrinsics.checkNotNullParameter(str2, "message");
            String str3 = System.currentTimeMillis() + " warn KeepAwake " + str2;
            System.out.println((Object) str3);
            System.out.flush();
        } else {
            this.status = "withdrawn by the car, answer " + answer;
            String str4 = "the car stopped agreeing to stay awake (answer " + answer + "); the camera rests while it naps";
            Intrinsics.checkNotNullParameter(str4, "message");
            String str5 = System.currentTimeMillis() + " warn KeepAwake " + str4;
            System.out.println((Object) str5);
            System.out.flush();
        }
        beginStop();
    }

    public final void ask() {
        RouteDispatcher bus = this.bus;
        if (this.mode == PowertrainMode.HYBRID) {
            bus.invoke(727711806, 1);
        }
        bus.invoke(1083183166, 1);
        bus.invoke(1083183164, 1);
    }

    /**
     * Does nothing while IDLE or STOPPING. Otherwise it reads agreedAt before beginStop clears it,
     * so the status can tell a release from a stop made before the car answered.
     */
    public final synchronized void release() {
        SessionState sessionState = this.state;
        if (sessionState != SessionState.IDLE && sessionState != SessionState.STOPPING) {
            boolean z = this.agreedAt != null;
            beginStop();
            this.status = z ? "released" : "stopped before the car answered";
            if (z) {
                String str = System.currentTimeMillis() + " debug KeepAwake stopped holding the car awake";
                System.out.println((Object) str);
                System.out.flush();
            }
            return;
        }
    }
}
