// Renamed okio.Buffer, as the first commit calls it (also as buffer.Buffer2 and buffers.Buffer2): a real
// okio Buffer that this hands every call on to. okio's class is final, so head and size are copied
// out after each change, for the first commit's okio copies that read them as fields.
package app.buffer;

import java.io.EOFException;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.Segment;

public final class Buffer2 {
    public final Buffer buffer = new Buffer();
    public Segment head;
    public long size;

    public byte getByte(long pos) {
        return buffer.getByte(pos);
    }

    public String readString(long byteCount, Charset charset) throws EOFException {
        String text = buffer.readString(byteCount, charset);
        changed();
        return text;
    }

    public void skip(long byteCount) throws EOFException {
        buffer.skip(byteCount);
        changed();
    }

    public Buffer2 writeByte(int b) {
        buffer.writeByte(b);
        changed();
        return this;
    }

    /** writeHexadecimalUnsignedLong */
    public Buffer2 writeHex(long value) {
        buffer.writeHexadecimalUnsignedLong(value);
        changed();
        return this;
    }

    /** readUtf8 */
    public String readText() {
        String text = buffer.readUtf8();
        changed();
        return text;
    }

    void changed() {
        head = buffer.head;
        size = buffer.size();
    }
}
