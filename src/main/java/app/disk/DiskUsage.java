// Free and total MB of a volume, as `df -k` reports them.
package app.disk;

public final class DiskUsage {
    public final int free;
    public final int total;

    public DiskUsage(int free, int total) {
        this.free = free;
        this.total = total;
    }
}
