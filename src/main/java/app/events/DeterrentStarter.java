/*
 * Deferred task that shows the red screen for a SentryMonitor. It acts only if the monitor is
 * still armed and its generation equals the one captured at creation, so a task queued before a
 * re-arm does nothing; the monitor lock is taken before the screen lock.
 */
package app.events;

public final class DeterrentStarter implements Runnable {
    public final SentryMonitor owner;
    public final String name;
    public final int seconds;
    public final long generation;

    public DeterrentStarter(SentryMonitor adbSnapshot, String name, int seconds, long generation) {
        this.owner = adbSnapshot;
        this.name = name;
        this.seconds = seconds;
        this.generation = generation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (this.owner) {
            if (this.owner.armed && this.owner.currentGeneration == this.generation) {
                synchronized (this.owner.redScreen) {
                    if (this.owner.redScreen.show(this.seconds, this.name)) {
                        // Mask 12 has bit 8 set, so this deterrent-on mark carries a null
                        // distance.
                        this.owner.events.add(new EventMark(System.currentTimeMillis(), "deterrent-on", (String) null, 12));
                    }
                }
            }
        }
    }
}
