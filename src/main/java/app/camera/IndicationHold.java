package app.camera;

import java.util.Locale;

import app.call.Supplier;
import app.dispatch.RouteDispatcher;
import app.vehicle.StrikeMapper;
import app.vehicle.TurnSignal;
import kotlin.Unit;

/** Holds a turn-signal indication and ends it with a log line on how it ended. */
public final class IndicationHold {

    /** The held signal, or null while nothing is held. */
    public TurnSignal indication;

    public boolean signalOn;

    public long holdStart;

    public long changedAt;

    public boolean active;

    /** Identifies the current hold, so a stale timer can tell it was replaced. */
    public int generation;

    public int heldGaps;

    public boolean suppressed;

    public boolean shownAfterHold;

    public boolean countsGaps;

    public int gapStreak;

    public boolean wasDisplayed;

    public final q0.p_2 source;
    public final StrikeMapper logger;
    public final RouteDispatcher clock;

    public IndicationHold(q0.p_2 source, StrikeMapper logger, RouteDispatcher clock) {
        this.source = source;
        this.logger = logger;
        this.clock = clock;
    }

    /** How long (ms) a dark lamp still counts as the held side: longer than a blink's dark half. */
    public static final long HOLD_MS = 700L;

    /**
     * One reading of the indicator at this clock time. A lit side starts a hold, which hands the
     * side on; the dark halves of its blinks are held and counted, and only a lamp that stays dark,
     * or shows both sides (the hazard lights), for HOLD_MS ends the hold.
     */
    public final void signal(TurnSignal signal, long now) {
        if (signal == TurnSignal.LEFT || signal == TurnSignal.RIGHT) {
            if (signal == indication) {
                if (!signalOn) {
                    signalOn = true;
                    heldGaps++;
                }
                changedAt = now;
                return;
            }
            indication = signal;
            signalOn = true;
            active = true;
            holdStart = now;
            changedAt = now;
            heldGaps = 0;
            generation++;
            clock.invoke(signal, now);
            return;
        }
        if (indication == null || !signalOn) {
            return;
        }
        signalOn = false;
        changedAt = now;
        int held = generation;
        source.c(HOLD_MS, (Supplier<Object>) () -> {
            // A lamp lit again since, or a newer hold, keeps the side.
            if (active && generation == held && !signalOn && changedAt == now) {
                endHold(now + HOLD_MS * 1000000L, true);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * This does nothing while no indication is held, so a second call or a late timer logs
     * nothing.
     */
    public final void endHold(long now, boolean exact) {
        TurnSignal held = this.indication;
        if (held == null) {
            return;
        }
        this.indication = null;
        // Clearing active makes any pending expiry task for this hold a no-op.
        active = false;
        suppressed = false;
        shownAfterHold = false;
        // gapStreak survives only when this hold counted a gap. The countsGaps flag itself is always
        // cleared.
        if (!countsGaps) {
            gapStreak = 0;
        }
        countsGaps = false;
        String source = exact ? "after the hold" : "at once";
        // Locale.ROOT keeps the lowercase name the same whatever the device locale is, for example
        // with the Turkish dotless i.
        String name = held.name().toLowerCase(Locale.ROOT);
        r0.h_2.d(name, "toLowerCase(...)");
        String line = name + " indication over: " + heldGaps + " dark gaps held, hidden " + source;
        logger.apply2(line);
        clock.invoke(null, now);
    }

}
