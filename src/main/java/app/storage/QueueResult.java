// What became of one camera picture offered to the encoder's input queue: queued, no input buffer
// free, refused by the copy, or the codec broke (FrameBus reads them by ordinal in this order).
package app.storage;

public enum QueueResult {
    QUEUED,
    NO_BUFFER,
    REFUSED,
    BROKEN
}
