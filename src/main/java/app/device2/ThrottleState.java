package app.device2;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Debounces a condition. It turns on after the condition has held for intervalMs and turns off
 * after a one-minute absence, and the state is kept in the file across restarts.
 */
public final class ThrottleState {
    public final String key;
    public final File file;
    public final long intervalMs;
    public final long minIntervalMs;
    public final q0.a_2 clock;
    public final DaemonAction gate;
    public boolean enabled;
    public long startedAtMs;
    public long quietSinceMs;
    public long lastHandledMs;

    public ThrottleState(String str, File file, long j, DaemonAction daemonAction) {
        WallClock2 wallClock2 = WallClock2.INSTANCE;
        List parts = e0.v_2.b_3;
        this.key = str;
        this.file = file;
        this.intervalMs = j;
        this.minIntervalMs = 60000L;
        this.clock = wallClock2;
        this.gate = daemonAction;
        try {
            // Keeps the catch below legal; the file reader declares no IOException.
            if (false) {
                throw (IOException) null;
            }
            if (file.isFile()) {
                parts = x0.l_2.b0(n0.c_2.v(file, x0.a_2.a), new char[]{','}, 0, 6);
            }
        } catch (IOException unused) {
        }
        // Anything other than exactly three comma-separated fields keeps the initial state.
        if (parts.size() == 3) {
            this.enabled = r0.h_2.a(parts.get(0), "1");
            Long lastHandled = x0.s_2.t((String) parts.get(1));
            // Missing, unparsable or negative values become 0, which means unset.
            this.lastHandledMs = Math.max(lastHandled != null ? lastHandled.longValue() : 0L, 0L);
            Long startedAt = x0.s_2.t((String) parts.get(2));
            this.startedAtMs = Math.max(startedAt != null ? startedAt.longValue() : 0L, 0L);
        }
    }

    /**
     * z is whether the condition is present now; any change to the stored fields is written out at
     * once.
     */
    public final synchronized void updateState(boolean z) {
        long now = ((Number) this.clock.a()).longValue();
        if (!z) {
            if (this.startedAtMs != 0) {
                this.startedAtMs = 0L;
                persist();
            }
            if (!this.enabled) {
                return;
            }
            long j = this.quietSinceMs;
            // A quiet start later than now, as after a clock change, starts the wait again.
            if (j != 0 && now >= j) {
                if (now - j < this.minIntervalMs) {
                    return;
                }
            } else {
                this.quietSinceMs = now;
                // A fresh wait has run 0 ms, so this returns unless minIntervalMs is 0 or less.
                if (now - now < this.minIntervalMs) {
                    return;
                }
            }
            this.enabled = false;
            this.quietSinceMs = 0L;
            persist();
            return;
        }
        this.quietSinceMs = 0L;
        if (this.enabled) {
            return;
        }
        long j2 = this.startedAtMs;
        // A start older than six hours begins a new wait.
        if (j2 != 0 && now >= j2 && now - j2 <= 21600000) {
            // With intervalMs 300000 and a start at 1000, a call at 200000 still waits; a call at
            // 301000 enables.
            if (now - j2 < this.intervalMs) {
                return;
            }
        } else {
            this.startedAtMs = now;
            persist();
            if (now - now < this.intervalMs) {
                return;
            }
        }
        this.enabled = true;
        this.startedAtMs = 0L;
        long j3 = this.lastHandledMs;
        // The gate runs at most once an hour.
        if ((j3 == 0 || now < j3 || now - j3 >= 3600000) && ((Boolean) this.gate.d(this.key)).booleanValue()) {
            // Advances only when the gate returns true, so a refusal lets the next enable try
            // again.
            this.lastHandledMs = now;
        }
        persist();
    }

    // Stored as "enabled,lastHandledMs,startedAtMs".
    public final void persist() {
        String str = (this.enabled ? 1 : 0) + "," + this.lastHandledMs + "," + this.startedAtMs;
        Notifications.writeFileAtomically(this.file, str, this.key);
    }
}
