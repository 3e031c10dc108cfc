// The keyframe a clip split waits for: requestId is the tag the next key frames carry (0 when no
// split is asked for), requestedAt when the encoder was last asked (uptime ms).
package app.storage;

public final class KeyframeState {
    public long requestId;
    public long requestedAt;
    public long lastId;

    public final synchronized void reset() {
        this.requestId = 0L;
        this.requestedAt = 0L;
    }
}
