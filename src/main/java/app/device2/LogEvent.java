/*
 * Immutable record of one log entry's time, type and detail, all kept as plain strings.
 */
package app.device2;

public final class LogEvent {
    public final String at;
    public final String type;
    public final String detail;

    public LogEvent(String at, String type, String detail) {
        this.at = at;
        this.type = type;
        this.detail = detail;
    }
}
