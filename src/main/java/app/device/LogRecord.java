// One line of the app log as the ring buffer keeps it; the level is lower case ("debug", "info", "warn", "error").
package app.device;

public final class LogRecord {
    public final long timestampMs;
    public final String level;
    public final String tag;
    public final String message;

    public LogRecord(long timestampMs, String level, String tag, String message) {
        this.timestampMs = timestampMs;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }
}
