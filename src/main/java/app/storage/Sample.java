// One encoded access unit on its way to a clip: its bytes (the first size of data), presentation
// time, codec flags (bit 1: key frame), the keyframe request it answers (tag, 0 for none), its
// buffer id in the pre-buffer and the wall clock it was taken at (0 when unknown).
package app.storage;

public final class Sample {
    public final byte[] data;
    public final int size;
    public final long timeUs;
    public final int flags;
    public final long tag;
    public final long id;
    public final long wallClockMs;

    public Sample(byte[] data, int size, long timeUs, int flags, long tag, long id, long wallClockMs) {
        this.data = data;
        this.size = size;
        this.timeUs = timeUs;
        this.flags = flags;
        this.tag = tag;
        this.id = id;
        this.wallClockMs = wallClockMs;
    }
}
