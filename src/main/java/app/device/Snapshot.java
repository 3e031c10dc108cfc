// One CPU reading: all CPU time and idle time from /proc/stat and this process's own time from /proc/self/stat,
// in clock ticks.
package app.device;

public final class Snapshot {
    public final long total;
    public final long idle;
    public final long process;

    public Snapshot(long total, long idle, long process) {
        this.total = total;
        this.idle = idle;
        this.process = process;
    }
}
