/*
 * Lets a caller retry a read-like attempt against its PeerSession until it succeeds, the session
 * dies or a deadline passes. Each attempt runs a DiagnosticTask through the session's callbacks.
 * Between timed attempts the thread waits on the session's closeLock, which DataChannelObserver2
 * signals by bumping the sequence counter.
 */
package app.strike2;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.camera.DiagnosticTask;
import app.functions.BooleanRef;

public final class ChannelReader {
    public byte[] data;
    public final PeerSession session;
    public final AtomicBoolean closed = new AtomicBoolean();
    public boolean ready = true;
    public long seenCount;
    public final long sequence;
    public final UUID uuid;

    public ChannelReader(PeerSession peerSession, long sequence, UUID uuid) {
        this.session = peerSession;
        this.sequence = sequence;
        this.uuid = uuid;
    }

    /**
     * Returns 0 when an attempt leaves the flag false, 2 when the session is no longer alive or
     * the wait is interrupted, and 1 when the deadline passes or an untimed attempt finds the flag
     * set. With timed false the loop body runs exactly once.
     */
    public final int awaitRead(byte[] bytes, long deadline, boolean timed) {
        while (!timed || System.nanoTime() < deadline) {
            PeerSession peerSession = this.session;
            long seenSequence;
            synchronized (peerSession.closeLock) {
                // Captured before the attempt so a notification arriving during the attempt is not
                // lost: the changed counter skips the wait below and the loop retries at once.
                seenSequence = peerSession.sequence;
            }
            BooleanRef booleanRef = new BooleanRef(0);
            PeerSession peerSession2 = this.session;
            if (!peerSession2.callbacks.runIfAlive(peerSession2.transport, new DiagnosticTask(peerSession2, this, booleanRef, bytes, 4))) {
                return 2;
            }
            if (!booleanRef.element) {
                return 0;
            }
            if (!timed) {
                break;
            }
            long remaining = deadline - System.nanoTime();
            if (remaining <= 0L) {
                break;
            }
            PeerSession peerSession3 = this.session;
            synchronized (peerSession3.closeLock) {
                try {
                    // Wait only if nothing changed since the attempt above
                    if (seenSequence == peerSession3.sequence) {
                        TimeUnit.NANOSECONDS.timedWait(peerSession3.closeLock, remaining);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 2;
                }
            }
        }
        return 1;
    }
}
