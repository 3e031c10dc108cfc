// The parked sentry's shared state: whether it is armed, the generation that a scheduled deterrent must still match,
// the red screen it raises, the marks of the event being recorded (deterrent on and off), the detection waiting to
// be confirmed, and how many events it has recorded. Its users lock it before reading or changing it.
package app.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SentryMonitor {
    public final RedScreen redScreen;
    // Marks are added from the deterrent's own threads as well, so the list is safe to share.
    public final List events = new CopyOnWriteArrayList();
    public final Confirmation confirmation = new Confirmation();
    public boolean armed;
    public long currentGeneration;
    public int eventCount;

    public SentryMonitor(RedScreen redScreen) {
        this.redScreen = redScreen;
    }

    /** A detection held until later frames confirm it; null while nothing waits. */
    public static final class Confirmation {
        public volatile Detection pending;
    }
}
