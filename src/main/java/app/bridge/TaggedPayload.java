/*
 * Pairs a text label with a byte array, both set once at construction.
 */
package app.bridge;

public final class TaggedPayload extends HttpUtils {
    public final byte[] data;
    public final String label;

    public TaggedPayload(String label, byte[] data) {
        this.data = data;
        this.label = label;
    }
}
