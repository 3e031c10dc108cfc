package app.bridge;

/**
 * Holds a byte payload. The array is stored as given, not copied.
 */
public final class BytesPayload extends HttpUtils {
    public final byte[] data;

    public BytesPayload(byte[] data) {
        this.data = data;
    }
}
