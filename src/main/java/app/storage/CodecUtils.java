/*
 * Codec helpers: a level table for createEncoderFormat, readable text for codec failures, and a
 * name-based hardware test used before API 29.
 */
package app.storage;

import android.media.MediaCodec;
import java.util.List;
import java.util.Locale;

public abstract class CodecUtils {
	/**
	 * Both numbers in each entry rise from one entry to the next, so the first entry that fits is
	 * also the smallest that fits.
	 */
	public static final List RESOLUTION_TABLE = e0.n_2.w(new d0.b_2[]{new d0.b_2(1620, 256), new d0.b_2(3600, 512), new d0.b_2(5120, 1024), new d0.b_2(8192, 2048), new d0.b_2(8704, 8192), new d0.b_2(22080, 16384), new d0.b_2(36864, 32768)});
	public static final String describeCodecError(IllegalStateException illegalStateException) {
		if (illegalStateException instanceof MediaCodec.CodecException) {
			MediaCodec.CodecException codecException = (MediaCodec.CodecException) illegalStateException;
			// A CodecException also reports its diagnostic info, error code and recoverable and
			// transient flags. Other exceptions fall back to their message, or to the class's
			// simple name when the message is null.
			return codecException.getDiagnosticInfo() + ", code=" + codecException.getErrorCode() + ", recoverable=" + codecException.isRecoverable() + ", transient=" + codecException.isTransient() + ": " + illegalStateException.getMessage();
		} else {
			String message = illegalStateException.getMessage();
			if (message != null) {
				return message;
			}
			return illegalStateException.getClass().getSimpleName();
		}
	}
	public static final boolean isHardwareCodec(String codecName) {
		// Locale.ROOT keeps the lowercasing the same under every device locale before the name is
		// checked against the listed markers.
		String lowercase = codecName.toLowerCase(Locale.ROOT);
		return (x0.t_2.B(lowercase, "omx.", false) || x0.t_2.B(lowercase, "c2.", false)) && !x0.t_2.B(lowercase, "omx.google.", false) && !x0.t_2.B(lowercase, "c2.android.", false) && !x0.t_2.B(lowercase, "c2.google.", false) && !x0.t_2.B(lowercase, "omx.ffmpeg.", false) && !x0.l_2.D(lowercase, ".sw.", false) && !x0.l_2.D(lowercase, ".sw_", false) && !x0.t_2.u(lowercase, ".sw", false) && !x0.t_2.B(lowercase, "omx.sec.", false);
	}
}
