// A cached thumbnail: the JPEG bytes, the stamp they were made for and an optional note.
package app.storage;

public final class CacheSnapshot {
    public final byte[] bytes;
    public final long stamp;
    public final String note;

    public CacheSnapshot(byte[] bytes, long stamp, String note) {
        this.bytes = bytes;
        this.stamp = stamp;
        this.note = note;
    }
}
