// What ClipCache.readBytes gives: the bytes read (ByteChunk) or why there are none (ErrorResult).
package app.bridge;

public interface ReadResult {
}
