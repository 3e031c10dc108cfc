// What a clip file is on disk at one moment (device, inode, size, and modification and change times to the
// nanosecond); a clip's revision key and a stream's check both rest on it.
package app.bridge;

public final class FileStamp {
    public final long device;
    public final long inode;
    public final long size;
    public final long modifiedSeconds;
    public final long modifiedNanos;
    public final long changedSeconds;
    public final long changedNanos;

    public FileStamp(long device, long inode, long size, long modifiedSeconds, long modifiedNanos, long changedSeconds, long changedNanos) {
        this.device = device;
        this.inode = inode;
        this.size = size;
        this.modifiedSeconds = modifiedSeconds;
        this.modifiedNanos = modifiedNanos;
        this.changedSeconds = changedSeconds;
        this.changedNanos = changedNanos;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileStamp)) {
            return false;
        }
        FileStamp stamp = (FileStamp) other;
        return device == stamp.device && inode == stamp.inode && size == stamp.size && modifiedSeconds == stamp.modifiedSeconds
                && modifiedNanos == stamp.modifiedNanos && changedSeconds == stamp.changedSeconds && changedNanos == stamp.changedNanos;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new long[]{device, inode, size, modifiedSeconds, modifiedNanos, changedSeconds, changedNanos});
    }

    @Override
    public String toString() {
        return "Stamp(device=" + device + ", inode=" + inode + ", size=" + size + ", modifiedSeconds=" + modifiedSeconds
                + ", modifiedNanos=" + modifiedNanos + ", changedSeconds=" + changedSeconds + ", changedNanos=" + changedNanos + ")";
    }
}
