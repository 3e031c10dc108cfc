// The daemon's hold on event scanning: for a short window (ten seconds after a hold) scanning pauses and the
// deterrent keeps the panel lit rather than raising its layer.
package app.device2;

import android.os.SystemClock;

public final class ScanThrottle {
    public static final ScanThrottle INSTANCE = new ScanThrottle();
    // elapsedRealtime until which scanning is held; 0 when never held.
    public static volatile long holdUntil;

    private ScanThrottle() {
    }

    public final boolean isPaused() {
        return SystemClock.elapsedRealtime() < holdUntil;
    }

    public final boolean isWithinWindow() {
        return isPaused();
    }

    public final boolean isStale() {
        return isPaused();
    }
}
