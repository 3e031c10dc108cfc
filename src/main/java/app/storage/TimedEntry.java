/*
 * Named timed item; the constructor's deadline seeds both startMs and deadline, and timeoutMs
 * starts at 15000.
 */
package app.storage;

public final class TimedEntry {
    public final String name;
    public long startMs;
    public Long deadline;
    public long timeoutMs;

    public TimedEntry(long deadline, String name) {
        Long valueOf = Long.valueOf(deadline);
        this.startMs = deadline;
        this.timeoutMs = 15000L;
        this.name = name;
        this.deadline = valueOf;
    }
}
