/*
 * A size test handed to EncoderSupport.findSupportedSize. It holds one encoder's capabilities
 * together with the target frame rate, bitrate, mime and color format, and answers for a given
 * width and height whether that encoder accepts them.
 */
package app.storage;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public final class CodecSizeChecker implements q0.p_2 {
	public final MediaCodecInfo.VideoCapabilities capabilities;
	public final int frameRate;
	public final int bitrate;
	public final String mime;
	public final int colorFormat;
	public final MediaCodecInfo.CodecCapabilities codecCapabilities;
	/**
	 * Two checks must both pass: the size-and-rate check, then the full format built by
	 * createEncoderFormat. A null format or an IllegalArgumentException counts as unsupported.
	 */
	@Override
	public final Object c(Object widthArg, Object heightArg) {
		int width = (Integer) widthArg;
		int height = (Integer) heightArg;
		boolean supported;
		try {
			if (!this.capabilities.areSizeAndRateSupported(width, height, this.frameRate)) {
				return false;
			}
			MediaFormat format = EncoderSupport.createEncoderFormat(width, height, this.frameRate, this.bitrate, this.mime, this.colorFormat);
			supported = false;
			if (format != null) {
				if (this.codecCapabilities.isFormatSupported(format)) {
					supported = true;
				}
			}
		} catch (IllegalArgumentException e) {
			supported = false;
		}
		return supported;
	}
	public CodecSizeChecker(MediaCodecInfo.VideoCapabilities videoCapabilities, int frameRate, int bitrate, String mime, int colorFormat, MediaCodecInfo.CodecCapabilities codecCapabilities) {
		this.capabilities = videoCapabilities;
		this.frameRate = frameRate;
		this.bitrate = bitrate;
		this.mime = mime;
		this.colorFormat = colorFormat;
		this.codecCapabilities = codecCapabilities;
	}
}
