// One slice of an open clip transfer and the CRC-32 of its bytes, as the clip.read frame carries them.
package app.bridge;

public final class ByteChunk implements ReadResult {
    public final byte[] data;
    public final long checksum;

    public ByteChunk(byte[] data, long checksum) {
        this.data = data;
        this.checksum = checksum;
    }
}
