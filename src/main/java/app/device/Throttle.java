// A value holder the minifier merged for two users: a parsed clip time (millis, "yyyy-MM-dd" day, "HH:mm" time)
// and, as kind 2, the remembered SD card volume, where source counts the lookups, intervalMs is the newest lookup
// applied and lastFired the (volume id, uuid) pair.
package app.device;

import java.util.concurrent.atomic.AtomicLong;

public final class Throttle {
    public long intervalMs;
    public final Object source;
    public Object lastFired;

    public Throttle(long intervalMs, String source, String lastFired) {
        this.intervalMs = intervalMs;
        this.source = source;
        this.lastFired = lastFired;
    }

    public Throttle(int kind) {
        this.source = new AtomicLong();
    }
}
