package app.bridge;

/**
 * Holds a byte payload. The array is stored as given, not copied.
 */
public final class IpcResponse extends HttpUtils {
    public final byte[] data;

    public IpcResponse(byte[] data) {
        this.data = data;
    }
}
