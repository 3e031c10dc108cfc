/*
 * Picks encoder settings for video. findHardwareEncoderSize walks the hardware encoders and has
 * findSupportedSize search each one for a size near the preferred one. The search uses a
 * CodecSizeChecker, which calls createEncoderFormat to confirm the full format. The codec level
 * comes from ENCODER_LIMITS for HEVC and from CodecUtils.RESOLUTION_TABLE otherwise.
 */
package app.storage;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import app.camera.IntPair;
import java.util.Iterator;
import java.util.List;

public abstract class EncoderSupport {
	/**
	 * Scanned in order: the first entry whose picture-size, size-times-rate and bitrate limits all
	 * hold supplies the HEVC level.
	 */
	public static final List ENCODER_LIMITS = e0.n_2.w(new EncoderLimit[]{new EncoderLimit(2228224L, 30, 12000000, 1024), new EncoderLimit(2228224L, 60, 20000000, 4096), new EncoderLimit(8912896L, 30, 25000000, 16384), new EncoderLimit(8912896L, 60, 40000000, 65536), new EncoderLimit(8912896L, 120, 60000000, 262144), new EncoderLimit(35651584L, 30, 60000000, 1048576), new EncoderLimit(35651584L, 60, 120000000, 4194304), new EncoderLimit(35651584L, 120, 240000000, 16777216)});
	public static final MediaFormat createEncoderFormat(int width, int height, int frameRate, int bitrate, String mime, int colorFormat) {
		int level;
		Integer num = null;
		if (mime.equals("video/hevc")) {
			// HEVC needs all four inputs positive and some table entry to fit; otherwise no format
			// is built.
			if (width > 0 && height > 0 && frameRate > 0 && bitrate > 0) {
				// Widened to long so the pixel and pixel-rate products cannot overflow int; for
				// example, 1920x1080 is 2073600 pixels, or 62208000 per second at 30.
				long pixels = (long) width * height;
				Iterator<EncoderLimit> it = ((List<EncoderLimit>) ENCODER_LIMITS).iterator();
				while (true) {
					if (!it.hasNext()) {
						break;
					}
					EncoderLimit next = it.next();
					long maxPictureSize = next.maxPictureSize;
					if (pixels <= maxPictureSize && pixels * frameRate <= maxPictureSize * next.maxFrameRate && bitrate <= next.maxBitrate) {
						num = Integer.valueOf(next.level);
						break;
					}
				}
				if (num != null) {
					level = num.intValue();
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		else {
			// Counts 16x16 macroblocks, rounding each side up: 1920x1080 gives 120 by 68, which is
			// 8160. The first table entry whose limit reaches that count gives the level, and a
			// size beyond every entry gets 65536.
			int macroblocks = ((width + 15) / 16) * ((height + 15) / 16);
			Iterator it2 = CodecUtils.RESOLUTION_TABLE.iterator();
			while (true) {
				if (!it2.hasNext()) {
					level = 65536;
					break;
				}
				d0.b_2 entry = (d0.b_2) it2.next();
				int maxMacroblocks = ((Number) entry.b).intValue();
				if (macroblocks <= maxMacroblocks) {
					level = ((Number) entry.c).intValue();
					break;
				}
			}
		}
		MediaFormat createVideoFormat = MediaFormat.createVideoFormat(mime, width, height);
		createVideoFormat.setInteger("color-format", colorFormat);
		// Only this color format gets the extra color-standard, color-transfer and color-range
		// keys.
		if (colorFormat == 2135033992) {
			createVideoFormat.setInteger("color-standard", 2);
			createVideoFormat.setInteger("color-transfer", 3);
			createVideoFormat.setInteger("color-range", 2);
		}
		createVideoFormat.setInteger("bitrate", bitrate);
		createVideoFormat.setInteger("frame-rate", frameRate);
		createVideoFormat.setInteger("i-frame-interval", 1);
		// Set to one and a half bytes per pixel, for example 3110400 for 1920x1080.
		createVideoFormat.setInteger("max-input-size", (width * height * 3) / 2);
		mime.equals("video/hevc");
		createVideoFormat.setInteger("profile", 1);
		createVideoFormat.setInteger("level", level);
		return createVideoFormat;
	}
	/**
	 * Returns the preferred size at once when a hardware encoder takes it exactly. Otherwise it
	 * returns the largest-area fallback found across encoders, or null when the codec list cannot
	 * be read or nothing fits.
	 */
	public static final IntPair findHardwareEncoderSize(IntPair preferred, String mime, int frameRate, int bitrate, int colorFormat) {
		MediaCodecInfo[] codecInfos;
		try {
			codecInfos = new MediaCodecList(0).getCodecInfos();
		} catch (RuntimeException e) {
			return null;
		}
		e0.d_2 it = r0.r_2.a(codecInfos);
		IntPair best = null;
		while (it.hasNext()) {
			MediaCodecInfo mediaCodecInfo = (MediaCodecInfo) it.next();
			if (mediaCodecInfo.isEncoder()) {
				boolean hardwareAccelerated;
				// From API 29 the platform reports hardware acceleration directly; older releases
				// rely on the codec-name test.
				if (Build.VERSION.SDK_INT >= 29) {
					hardwareAccelerated = mediaCodecInfo.isHardwareAccelerated();
				} else {
					String name = mediaCodecInfo.getName();
					hardwareAccelerated = CodecUtils.isHardwareCodec(name);
				}
				if (!hardwareAccelerated) {
					continue;
				}
				IntPair candidate = null;
				// Any runtime failure while querying this encoder, such as an unsupported mime,
				// leaves candidate null so the encoder is skipped.
				try {
					MediaCodecInfo.CodecCapabilities capabilitiesForType = mediaCodecInfo.getCapabilitiesForType(mime);
					if (!e0.k_2.t(capabilitiesForType.colorFormats, colorFormat)) {
						continue;
					}
					MediaCodecInfo.VideoCapabilities videoCapabilities = capabilitiesForType.getVideoCapabilities();
					if (videoCapabilities == null) {
						continue;
					}
					int widthAlignment = videoCapabilities.getWidthAlignment();
					int heightAlignment = videoCapabilities.getHeightAlignment();
					Comparable lower = videoCapabilities.getSupportedWidths().getLower();
					int minWidth = ((Number) lower).intValue();
					Comparable upper = videoCapabilities.getSupportedWidths().getUpper();
					int maxWidth = ((Number) upper).intValue();
					Comparable lower2 = videoCapabilities.getSupportedHeights().getLower();
					int minHeight = ((Number) lower2).intValue();
					Comparable upper2 = videoCapabilities.getSupportedHeights().getUpper();
					candidate = findSupportedSize(preferred, widthAlignment, heightAlignment, minWidth, maxWidth, minHeight, ((Number) upper2).intValue(), new CodecSizeChecker(videoCapabilities, frameRate, bitrate, mime, colorFormat, capabilitiesForType));
				} catch (RuntimeException e) {
				}
				if (candidate != null) {
					// An exact match ends the search. Otherwise the larger area wins, compared as
					// long so big sizes cannot overflow, and on a tie the earlier encoder's size
					// stays.
					if (candidate.first == preferred.first && candidate.second == preferred.second) {
						return candidate;
					} else if (best == null || ((long) candidate.first) * candidate.second > ((long) best.first) * best.second) {
						best = candidate;
					}
				}
			}
		}
		return best;
	}
	public static final IntPair findSupportedSize(IntPair preferred, int widthAlignment, int heightAlignment, int minWidth, int maxWidth, int minHeight, int maxHeight, CodecSizeChecker isSizeSupported) {
		int height = preferred.second;
		int width = preferred.first;
		if (width > 0 && height > 0 && widthAlignment > 0 && heightAlignment > 0 && minWidth > 0 && minHeight > 0 && maxWidth >= minWidth && maxHeight >= minHeight) {
			// The preferred size wins only if it is in range, aligned on both axes and accepted by
			// the checker. For example, a height of 1080 with alignment 16 fails because 1080 % 16
			// is 8.
			if (minWidth <= width && width <= maxWidth && minHeight <= height && height <= maxHeight && width % widthAlignment == 0 && height % heightAlignment == 0 && (Boolean) isSizeSupported.c(width, height)) {
				return preferred;
			}
			long preferredWidth = width;
			long preferredHeight = height;
			// Walks down the aligned widths, keeping the preferred aspect ratio.
			for (int candidateWidth = (int) Math.min(preferredWidth, Math.min(maxWidth, maxHeight * preferredWidth / preferredHeight)) / widthAlignment * widthAlignment; candidateWidth >= minWidth; candidateWidth -= widthAlignment) {
				// Each candidate height is the width scaled by the preferred ratio, then rounded
				// down to the height alignment. With 1920x1080 and alignment 16, the candidates
				// are 1920x1072, then 1904x1056, and so on.
				long scaledHeight = candidateWidth * preferredHeight / preferredWidth;
				long alignment = heightAlignment;
				int candidateHeight = (int) (scaledHeight / alignment * alignment);
				// Heights only shrink as the width steps down, so once one falls below minHeight
				// no later candidate can fit.
				if (candidateHeight < minHeight) {
					return null;
				}
				if (candidateHeight <= height && candidateHeight <= maxHeight && (Boolean) isSizeSupported.c(candidateWidth, candidateHeight)) {
					return new IntPair(candidateWidth, candidateHeight);
				}
			}
		}
		return null;
	}
}
