/*
 * Wraps EncoderSupport.findHardwareEncoderSize as a four-argument Kotlin function object, so code
 * that holds a Function4 can ask for an encoder frame size from a size, a string and two ints,
 * with the color format always fixed to the surface format.
 */
package app.report;

import app.camera.IntPair;
import app.storage.EncoderSupport;
import app.call.Function4;
import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class RecordingFrameFunction extends FunctionReferenceImpl implements Function4 {
    /**
     * Shared instance: arity 4, no bound receiver; the name and signature strings are used by
     * Kotlin's reference machinery only for naming and equality, while the call itself is made in
     * invoke.
     */
    public static final RecordingFrameFunction INSTANCE = new RecordingFrameFunction(4, CallableReference.NO_RECEIVER, EncoderSupport.class, "recordingEncoderFrame", "recordingEncoderFrame(Lcom/brarobex/camera/Frame;Ljava/lang/String;III)Lcom/brarobex/camera/Frame;", 1);

    public RecordingFrameFunction(int i, Object obj, Class<?> cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object frame, Object str, Object num, Object num2) {
        return invoke((IntPair) frame, (String) str, ((Integer) num).intValue(), ((Integer) num2).intValue());
    }

    public final IntPair invoke(IntPair p0, String p1, int i, int i2) {
        // A null size or string fails here with Kotlin's null-parameter exception, before the
        // encoder lookup is reached.
        Intrinsics.checkNotNullParameter(p0, "p0");
        Intrinsics.checkNotNullParameter(p1, "p1");
        // 2130708361 is MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        return EncoderSupport.findHardwareEncoderSize(p0, p1, i, i2, 2130708361);
    }
}
