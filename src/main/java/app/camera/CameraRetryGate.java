/*
 * Decides when the camera may be probed again, using a 30 s window stored in windowStart. arm
 * opens the window at once; schedule only records a pending request, which resolvePending later
 * turns into a window if it is under 30 s old. Within an open window, isThrottled allows attempts
 * below a limit of one in fast mode and six otherwise. Fast mode is chosen when a lastSeen time is
 * given. The asleep supplier vetoes canProbe, canStart, shouldRetry and nextAllowed; a lastSeen
 * earlier than floorTime is ignored.
 */
package app.camera;

import app.device.StateSupplier;
import app.device2.ElapsedRealtimeTimer;

public final class CameraRetryGate {
    public final StateSupplier asleep;
    public long floorTime;
    public Long pendingStart;
    public Long pendingSince;
    public boolean pendingFlag;

    public CameraRetryGate(StateSupplier asleep) {
        this.asleep = asleep;
        // Long.MIN_VALUE means no lastSeen counts as older than the floor until this is raised.
        this.floorTime = Long.MIN_VALUE;
    }

    public Long windowStart;
    public boolean fastMode;
    public int attempts;
    public boolean blocked;
    public boolean needsReset;

    public final synchronized boolean canProbe(boolean hopeful) {
        if ((Boolean) asleep.get()) return false;
        // A caller that is not hopeful gets the blocked flag, which arm and schedule clear.
        if (!hopeful) return blocked;
        // A hopeful caller may probe when no window is open, or while the open window is still
        // under its attempt limit.
        return windowStart == null || isThrottled();
    }

    public final synchronized boolean getBlocked() { return blocked; }

    public final synchronized boolean canStart() { return !((Boolean) asleep.get()) && windowStart == null; }

    public final synchronized void resolvePending(boolean fast) {
        Long s = pendingSince;
        if (s == null) return;
        pendingSince = null;
        if (!fast) return;
        // An existing window is kept; the pending request is only consumed.
        if (windowStart != null) return;
        // only opens a window if the pending request is still recent
        if (((Number) ElapsedRealtimeTimer.INSTANCE.get()).longValue() - s < 30_000L) {
            boolean pf = pendingFlag;
            windowStart = (Long) ElapsedRealtimeTimer.INSTANCE.get();
            fastMode = pf;
            attempts = 0;
            needsReset = false;
        }
    }

    public final synchronized void arm(Long lastSeen) {
        pendingStart = null;
        blocked = false;
        if (windowStart != null) return;
        // A lastSeen older than the floor leaves no window, though blocked and pendingStart are
        // still cleared.
        if ((lastSeen == null ? false : lastSeen < floorTime)) return;
        boolean fast = lastSeen != null;
        windowStart = (Long) ElapsedRealtimeTimer.INSTANCE.get();
        fastMode = fast;
        attempts = 0;
        needsReset = false;
    }

    public final synchronized void schedule(Long lastSeen) {
        pendingStart = null;
        blocked = false;
        if ((lastSeen == null ? false : lastSeen < floorTime)) return;
        pendingSince = (Long) ElapsedRealtimeTimer.INSTANCE.get();
        pendingFlag = lastSeen != null;
    }

    public final synchronized boolean shouldRetry() {
        if ((Boolean) asleep.get()) return false;
        // fastMode must be true here, so the limit is always 1. Example: window opened at 10000,
        // attempts 1, now 20000 gives true; at 40000 the window has closed and it gives false.
        return inWindow() && windowStart != null && fastMode && attempts >= (fastMode ? 1 : 6);
    }

    public final synchronized Long nextAllowed(long base) {
        if ((Boolean) asleep.get()) return null;
        Long ws = windowStart;
        if (ws == null) return base;
        long now = ((Number) ElapsedRealtimeTimer.INSTANCE.get()).longValue();
        boolean retryDue = inWindow() && windowStart != null && fastMode && attempts >= (fastMode ? 1 : 6);
        // Trace: a retry that is due waits until at least 30 s after windowStart. Otherwise a
        // throttled window allows a probe now when attempts is 0, or 2 s later when it is above 0.
        // In every other case base is returned.
        return retryDue ? Long.valueOf(Math.max(ws + 30_000L, base)) : (!isThrottled() ? Long.valueOf(base) :
                (attempts == 0 ? Long.valueOf(now) : Long.valueOf(now + 2_000L)));
    }

    public final boolean isThrottled() { return inWindow() && attempts < (fastMode ? 1 : 6); }

    /**
     * Example: windowStart 10000 stays open through 39999 and is closed at 40000.
     */
    public final boolean inWindow() {
        Long ws = windowStart;
        return ws != null && ((Number) ElapsedRealtimeTimer.INSTANCE.get()).longValue() - ws < 30_000L;
    }
}
