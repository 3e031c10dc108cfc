/*
 * Holds one parsed log line as a timestamp plus level, tag and message strings. The constructor
 * rejects null for the three strings, and no field can change afterwards.
 */
package app.report;

import app.functions.Intrinsics;

public final class LogEntry {
    public final long timestamp;
    public final String level;
    public final String tag;
    public final String message;

    public LogEntry(long timestamp, String level, String tag, String message) {
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        this.timestamp = timestamp;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }
}
