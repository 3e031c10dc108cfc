/*
 * Bundles a MediaCodec with its track index and buffer size, plus volatile end-of-stream, error
 * and output-index fields that other threads read without locking.
 */
package app.storage;

import android.media.MediaCodec;

/** A codec together with state that is shared between threads. */
public final class CodecSession {
    public final MediaCodec codec;
    public final int trackIndex, bufferSize;
    public volatile boolean endOfStream;
    public volatile String errorMessage;
    public volatile int lastOutputIndex;
    public CodecSession(MediaCodec codec, int trackIndex, int bufferSize) {
        this.codec = codec;
        this.trackIndex = trackIndex;
        this.bufferSize = bufferSize;
        // Starts at -1, below any valid MediaCodec buffer index, so readers can tell no output
        // index has been stored yet.
        this.lastOutputIndex = -1;
    }
}
