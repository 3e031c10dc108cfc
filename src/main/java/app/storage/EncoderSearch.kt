/*
 * Lazily walks the platform's regular codec list and yields the names of hardware encoders whose
 * capabilities for the spec's MIME type accept the format. The caller's seen set removes
 * duplicates across calls by canonical name, which is the plain name before API 29.
 */
package app.storage

import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import java.util.ArrayList
import java.util.HashSet

// Yields the names of hardware encoders that accept the format, once per canonical codec.
fun hardwareEncoderNames(
    notes: ArrayList<String>,
    seen: HashSet<String>,
    spec: VideoEncoderSpec,
    format: MediaFormat,
): Sequence<String> = sequence {
    val codecInfos =
        try {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        } catch (e: RuntimeException) {
            notes.add("encoder list unavailable: " + e.message)
            // The sequence ends with nothing yielded, and the note in notes is the only sign of
            // the failure.
            return@sequence
        }
    for (info in codecInfos) {
        if (!info.isEncoder) continue
        val hardwareAccelerated =
            if (Build.VERSION.SDK_INT >= 29) info.isHardwareAccelerated
            else CodecUtils.isHardwareCodec(info.name)
        if (!hardwareAccelerated) continue
        val canonicalName =
            if (Build.VERSION.SDK_INT >= 29) info.canonicalName else info.name
        // A name goes into seen before its format check, so a later call sharing the set skips it
        // even if this format was rejected.
        if (!seen.add(canonicalName)) continue
        val supported =
            try {
                info.getCapabilitiesForType(spec.mimeType).isFormatSupported(format)
            } catch (e: IllegalArgumentException) {
                false
            }
        if (supported) yield(info.name)
    }
}
