// Renamed okio.Buffer.UnsafeCursor, as the first commit calls it: pos and limit are start and end, and
// advance is seek. It hands on to a real read-write cursor on the Buffer2's buffer and copies its
// position out after each move.
package app.buffer;

import okio.Buffer;

public final class BufferCursor {
    private final Buffer.UnsafeCursor cursor;
    public final Buffer2 buffer;
    public long offset;
    public byte[] data;
    public int pos;
    public int limit;

    public BufferCursor(Buffer2 buffer) {
        this.buffer = buffer;
        this.cursor = buffer.buffer.readAndWriteUnsafe(new Buffer.UnsafeCursor());
        moved();
    }

    /** seek */
    public int advance(long offset) {
        int result = cursor.seek(offset);
        moved();
        return result;
    }

    private void moved() {
        offset = cursor.offset;
        data = cursor.data;
        pos = cursor.start;
        limit = cursor.end;
        buffer.changed();
    }
}
