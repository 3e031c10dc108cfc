package app.report;

import m1.r_2;
import y0.s_2;
import y0.x_2;

/** Request body that sends a fixed byte array. */
public final class BytesBody extends x_2 {
    public final byte[] bytes;

    public BytesBody(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final long c() {
        // Reports the exact array length up front, so the body size is known before writing.
        return this.bytes.length;
    }

    @Override
    public final s_2 d() {
        return DumpConstants.ZIP_TYPE;
    }

    @Override
    public final void q(r_2 sink) {
        // The stored array is written as is, so changing it after construction changes what gets
        // sent.
        sink.write(this.bytes);
    }
}
