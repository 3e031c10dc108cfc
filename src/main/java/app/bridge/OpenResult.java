// What ClipCache.openClip gives: the opened transfer (OpenData) or why it failed (ErrorResult).
package app.bridge;

public interface OpenResult {
}
