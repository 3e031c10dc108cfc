/*
 * Per-request record pairing a fixed MediaKey and ClipCache with a changeable payload token and
 * retry counter.
 */
package app.strike2;

import app.bridge.ClipCache;
import app.bridge.TimedToken;

public final class RequestState {
    public final MediaKey key;
    public final ClipCache client;
    public TimedToken payload;
    public int retryCount;

    public RequestState(MediaKey key, ClipCache client) {
        this.key = key;
        this.client = client;
    }
}
