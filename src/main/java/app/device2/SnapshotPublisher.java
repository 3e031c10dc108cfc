// Sends the phone a fresh status snapshot, one send at a time: a change while a send is pending marks the snapshot
// dirty and is sent once the pending send is done.
package app.device2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SnapshotPublisher {
    public final Object lock = new Object();
    public final Runnable sender;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "snapshot-publish");
        thread.setDaemon(true);
        return thread;
    });
    public boolean pending;
    public boolean dirty;
    // Counts the changes seen, so a reader can tell a new snapshot from the last one.
    public long lastCheckedMs;

    public SnapshotPublisher(Runnable sender) {
        this.sender = sender;
    }

    // Called under lock.
    public final void publish() {
        if (this.pending) return;
        this.pending = true;
        this.executor.execute(() -> {
            while (true) {
                synchronized (this.lock) {
                    if (!this.dirty) {
                        this.pending = false;
                        return;
                    }
                    this.dirty = false;
                }
                try {
                    this.sender.run();
                } catch (RuntimeException e) {
                    System.out.println(System.currentTimeMillis() + " warn Phone Could not send the status snapshot: " + e.getMessage());
                    System.out.flush();
                }
            }
        });
    }
}
