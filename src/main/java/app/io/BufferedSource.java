// Renamed okio RealBufferedSource (okio.buffer(source)), as the first commit constructs it from a source;
// every okio.BufferedSource call hands on to the real buffered source.
package app.io;

public class BufferedSource implements okio.BufferedSource {
    private final okio.BufferedSource delegate;

    public BufferedSource(okio.Source source) {
        this.delegate = okio.Okio.buffer(source);
    }

    @Override
    public okio.Buffer buffer() {
        return delegate.buffer();
    }

    @Override
    public okio.Buffer getBuffer() {
        return delegate.getBuffer();
    }

    @Override
    public boolean exhausted() throws java.io.IOException {
        return delegate.exhausted();
    }

    @Override
    public void require(long p0) throws java.io.IOException {
        delegate.require(p0);
    }

    @Override
    public boolean request(long p0) throws java.io.IOException {
        return delegate.request(p0);
    }

    @Override
    public byte readByte() throws java.io.IOException {
        return delegate.readByte();
    }

    @Override
    public short readShort() throws java.io.IOException {
        return delegate.readShort();
    }

    @Override
    public short readShortLe() throws java.io.IOException {
        return delegate.readShortLe();
    }

    @Override
    public int readInt() throws java.io.IOException {
        return delegate.readInt();
    }

    @Override
    public int readIntLe() throws java.io.IOException {
        return delegate.readIntLe();
    }

    @Override
    public long readLong() throws java.io.IOException {
        return delegate.readLong();
    }

    @Override
    public long readLongLe() throws java.io.IOException {
        return delegate.readLongLe();
    }

    @Override
    public long readDecimalLong() throws java.io.IOException {
        return delegate.readDecimalLong();
    }

    @Override
    public long readHexadecimalUnsignedLong() throws java.io.IOException {
        return delegate.readHexadecimalUnsignedLong();
    }

    @Override
    public void skip(long p0) throws java.io.IOException {
        delegate.skip(p0);
    }

    @Override
    public okio.ByteString readByteString() throws java.io.IOException {
        return delegate.readByteString();
    }

    @Override
    public okio.ByteString readByteString(long p0) throws java.io.IOException {
        return delegate.readByteString(p0);
    }

    @Override
    public int select(okio.Options p0) throws java.io.IOException {
        return delegate.select(p0);
    }

    @Override
    public byte[] readByteArray() throws java.io.IOException {
        return delegate.readByteArray();
    }

    @Override
    public byte[] readByteArray(long p0) throws java.io.IOException {
        return delegate.readByteArray(p0);
    }

    @Override
    public int read(byte[] p0) throws java.io.IOException {
        return delegate.read(p0);
    }

    @Override
    public void readFully(byte[] p0) throws java.io.IOException {
        delegate.readFully(p0);
    }

    @Override
    public int read(byte[] p0, int p1, int p2) throws java.io.IOException {
        return delegate.read(p0, p1, p2);
    }

    @Override
    public void readFully(okio.Buffer p0, long p1) throws java.io.IOException {
        delegate.readFully(p0, p1);
    }

    @Override
    public long readAll(okio.Sink p0) throws java.io.IOException {
        return delegate.readAll(p0);
    }

    @Override
    public java.lang.String readUtf8() throws java.io.IOException {
        return delegate.readUtf8();
    }

    @Override
    public java.lang.String readUtf8(long p0) throws java.io.IOException {
        return delegate.readUtf8(p0);
    }

    @Override
    public java.lang.String readUtf8Line() throws java.io.IOException {
        return delegate.readUtf8Line();
    }

    @Override
    public java.lang.String readUtf8LineStrict() throws java.io.IOException {
        return delegate.readUtf8LineStrict();
    }

    @Override
    public java.lang.String readUtf8LineStrict(long p0) throws java.io.IOException {
        return delegate.readUtf8LineStrict(p0);
    }

    @Override
    public int readUtf8CodePoint() throws java.io.IOException {
        return delegate.readUtf8CodePoint();
    }

    @Override
    public java.lang.String readString(java.nio.charset.Charset p0) throws java.io.IOException {
        return delegate.readString(p0);
    }

    @Override
    public java.lang.String readString(long p0, java.nio.charset.Charset p1) throws java.io.IOException {
        return delegate.readString(p0, p1);
    }

    @Override
    public long indexOf(byte p0) throws java.io.IOException {
        return delegate.indexOf(p0);
    }

    @Override
    public long indexOf(byte p0, long p1) throws java.io.IOException {
        return delegate.indexOf(p0, p1);
    }

    @Override
    public long indexOf(byte p0, long p1, long p2) throws java.io.IOException {
        return delegate.indexOf(p0, p1, p2);
    }

    @Override
    public long indexOf(okio.ByteString p0) throws java.io.IOException {
        return delegate.indexOf(p0);
    }

    @Override
    public long indexOf(okio.ByteString p0, long p1) throws java.io.IOException {
        return delegate.indexOf(p0, p1);
    }

    @Override
    public long indexOfElement(okio.ByteString p0) throws java.io.IOException {
        return delegate.indexOfElement(p0);
    }

    @Override
    public long indexOfElement(okio.ByteString p0, long p1) throws java.io.IOException {
        return delegate.indexOfElement(p0, p1);
    }

    @Override
    public boolean rangeEquals(long p0, okio.ByteString p1) throws java.io.IOException {
        return delegate.rangeEquals(p0, p1);
    }

    @Override
    public boolean rangeEquals(long p0, okio.ByteString p1, int p2, int p3) throws java.io.IOException {
        return delegate.rangeEquals(p0, p1, p2, p3);
    }

    @Override
    public okio.BufferedSource peek() {
        return delegate.peek();
    }

    @Override
    public java.io.InputStream inputStream() {
        return delegate.inputStream();
    }

    @Override
    public long read(okio.Buffer p0, long p1) throws java.io.IOException {
        return delegate.read(p0, p1);
    }

    @Override
    public okio.Timeout timeout() {
        return delegate.timeout();
    }

    @Override
    public void close() throws java.io.IOException {
        delegate.close();
    }

    @Override
    public int read(java.nio.ByteBuffer p0) throws java.io.IOException {
        return delegate.read(p0);
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }
}
