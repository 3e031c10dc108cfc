package app.device2;

import android.database.ContentObserver;

public final class ChangeObserver extends ContentObserver {
    public final AdbWatch owner;

    public ChangeObserver(AdbWatch adbWatch) {
        // With a null handler, onChange runs on the notifying binder thread, so it only queues a
        // task.
        super(null);
        this.owner = adbWatch;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        this.owner.queue.offer(PresenceState.CHANGED);
    }
}
