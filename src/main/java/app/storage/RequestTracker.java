/*
 * Counts accepted key frames and requests for each session epoch and allows at most two of them
 * combined per session. The record methods go through startSession, which ignores epoch 0 and
 * resets both counters and the pause flag whenever a new epoch arrives.
 */
package app.storage;

public final class RequestTracker {
    public boolean paused;
    public int keyFrames;
    public long sessionId;
    public int expected;
    public int requests;

    public final synchronized boolean isAllowed(long epoch) {
        // An epoch other than the stored one is allowed, because recording it would start a fresh
        // session with zero counts. For example, with one key frame and one request already
        // recorded, the same epoch is refused.
        return epoch == 0 || epoch != this.sessionId || (!this.paused && this.keyFrames + this.requests < 2);
    }

    public final synchronized void recordAccepted(long epoch, Integer num) {
        if (num != null && num.intValue() != this.expected) {
            return;
        }
        if (startSession(epoch)) {
            this.keyFrames++;
        }
    }

    public final synchronized void recordRequest(long epoch) {
        if (startSession(epoch)) {
            this.requests++;
        }
    }

    public final boolean startSession(long epoch) {
        if (epoch == 0) {
            return false;
        }
        if (epoch != this.sessionId) {
            this.sessionId = epoch;
            this.keyFrames = 0;
            this.requests = 0;
            this.paused = false;
        }
        return true;
    }
}
