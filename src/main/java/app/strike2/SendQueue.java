package app.strike2;

import kotlin.collections.ArrayDeque;
import java.util.HashSet;
import java.util.List;

public final class SendQueue {
    public int bufferedBytes;
    public Long lastAckMs;
    public long sentBytes;
    public long sentFrames;
    public final ArrayDeque<ControlFrame> pending = new ArrayDeque<>();
    public final HashSet<String> activeIds = new HashSet<>();

    /**
     * Accepts the whole batch or nothing. The limits are 128 frames and 524288 bytes. For example,
     * two active ids leave 116 frame slots and 392784 bytes, less whatever is already pending.
     */
    public final boolean enqueue(List<ControlFrame> frames) {
        long totalBytes = 0;
        for (ControlFrame controlFrame : frames) {
            totalBytes += controlFrame.bytes.length;
        }
        // Each active transfer reserves room in both the frame budget and the byte budget.
        if (frames.size() + this.pending.size() + (6L * this.activeIds.size()) > 128
                || this.bufferedBytes + totalBytes + (65752L * this.activeIds.size()) > 524288) {
            return false;
        }
        this.pending.addAll(frames);
        this.bufferedBytes += (int) totalBytes;
        return true;
    }
}
