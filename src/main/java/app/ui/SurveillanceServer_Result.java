// How a recording session's encoder start came out: the YUV codec, or the camera stream serving the surface
// encoder, the reason the YUV path was not taken, and whether the start was refused.
package app.ui;

import app.storage.CodecSession;

public final class SurveillanceServer_Result {
    public final CodecSession codec;
    public final Object stream;
    public final String reason;
    public final boolean refused;

    public SurveillanceServer_Result(CodecSession codec, Object stream, String reason, boolean refused) {
        this.codec = codec;
        this.stream = stream;
        this.reason = reason;
        this.refused = refused;
    }
}
