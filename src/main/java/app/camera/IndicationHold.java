package app.camera;

import java.util.Locale;

import app.dispatch.RouteDispatcher;
import app.vehicle.StrikeMapper;
import app.vehicle.TurnSignal;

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
