/*
 * The three outcomes of a frame request: accepted, dropped, or key frame requested.
 */
package app.storage;

public enum FrameRequestResult {
    ACCEPTED,
    DROPPED,
    REQUEST_KEY_FRAME
}
