/*
 * Holds the mutable bookkeeping for one peer session: its UUID, owning RequestState, peer id and
 * name, timing values, an attempt count, two scheduled tasks and two flags.
 */
package app.strike2;

import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

public final class SessionRecord {
    public final UUID uuid;
    public final RequestState owner;
    public final String peerId;
    public final String peerName;
    public long createdAt;
    public long firstSeenTime;
    public long lastSeenTime;
    public long retryDelay;
    public long timeoutMillis;
    public int attempts;
    public ScheduledFuture timeoutFuture;
    public ScheduledFuture keepAliveFuture;
    public boolean closedFlag;
    public boolean running;

    public SessionRecord(UUID uuid, RequestState owner, String peerId, String peerName) {
        this.uuid = uuid;
        this.owner = owner;
        this.peerId = peerId;
        this.peerName = peerName;
        // A System.nanoTime reading means something only as a difference from another reading in
        // the same process.
        this.createdAt = System.nanoTime();
    }
}
