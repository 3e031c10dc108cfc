// One live packet queued for the relay client: its time, its flags (bits 4 and 8 mark packets that may be lost when
// the queue is full) and its bytes.
package app.device2;

public final class ByteChunk {
    public final long time;
    public final int count;
    public final byte[] payload;

    public ByteChunk(long time, int count, byte[] payload) {
        this.time = time;
        this.count = count;
        this.payload = payload;
    }
}
