/*
 * Holds a byte array together with a length that is stored exactly as given.
 */
package app.bridge;

public final class ByteChunk2 {

    public final int length;

    public final byte[] data;

    public ByteChunk2(int length, byte[] data) {
        this.data = data;
        this.length = length;
    }
}
