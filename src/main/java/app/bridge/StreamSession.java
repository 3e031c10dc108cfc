// The clip a ClipCache holds open: its transfer id, the open stream and the stamp it had when opened.
// position is the time of the last use and startOffset the time of the open (clock milliseconds);
// future is the pending expiry check.
package app.bridge;

import java.io.FileInputStream;
import java.util.concurrent.ScheduledFuture;

public final class StreamSession {
    public final String transfer;
    public final FileInputStream stream;
    public final FileStamp stamp;
    public final long total;
    public final long startOffset;
    public long position;
    public ScheduledFuture future;

    public StreamSession(String transfer, FileInputStream stream, FileStamp stamp, long total, long startOffset) {
        this.transfer = transfer;
        this.stream = stream;
        this.stamp = stamp;
        this.total = total;
        this.startOffset = startOffset;
        this.position = startOffset;
    }
}
