/*
 * Holds mutable read state for one log file: position, known length, open and close times, a
 * finished flag, a pending time and an untyped payload.
 */
package app.report;

import java.io.File;

public final class LogCursor {
    public Object payload;
    public final File file;
    public boolean finished;
    public long position;
    public long closedAt;
    public long length;
    public long openedAt;
    public Long pendingTime;

    public LogCursor(File file, long j, long j2) {
        this.file = file;
        this.position = j;
        this.length = j2;
    }
}
