package app.report;

import app.call.BooleanSetter;
import app.call.QuadFunction;
import app.camera.IntPair;
import r0.h_2;

/** Resolves a MIME type and a number through the loader, using the configured value. */
public final class MimeResolver implements BooleanSetter {
    public final QuadFunction loader;
    public final IntPair store;
    public final VideoFormat config;

    public MimeResolver(QuadFunction quadFunction, IntPair intPair, VideoFormat openResult) {
        this.loader = quadFunction;
        this.store = intPair;
        this.config = openResult;
    }

    @Override
    public final Object invoke2(Object first, Object second) {
        String mime = (String) first;
        // The second argument must be an Integer; anything else fails the cast.
        int intValue = ((Integer) second).intValue();
        h_2.e(mime, "mime");
        // config.value is read on every call, so the latest value is used. A loader result that is
        // not an IntPair throws.
        return (IntPair) this.loader.apply(this.store, mime, this.config.frameRate, Integer.valueOf(intValue));
    }
}
