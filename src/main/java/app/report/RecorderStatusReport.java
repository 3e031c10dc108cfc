/*
 * Turns a recorder reply into rows of a ReportSection, where the reply is a JSONObject that may be
 * null and the integer section chooses one of three reports. Section 0 reads the device's regular
 * video encoders through MediaCodecList and matches them against VideoCodecs.CODECS. It then
 * prints the stored recording and surveillance settings and, when the reply gives a positive
 * road-camera width and height, shows which encoder and frame size QualityBitrates.findEncoder
 * picks. Section 1 reports the camera library's answer key by key, or probes the recorder's local
 * port when no reply exists. Any other section value summarises live recorder status. Sections 0
 * and 2 collect rows in a local list and pass them to the sink in one addRows call, while section
 * 1 writes each field to the sink as soon as it reads it.
 */
package app.report;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import app.camera.CameraGeometry;
import app.camera.CameraView;
import app.camera.IntPair;
import app.encoder.EncoderMatch;
import app.storage.CodecUtils;
import app.storage.QualityBitrates;
import app.storage.StorageCallbacks;
import app.text.Strings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds one report section: encoders (0), the camera library's report (1) or the recorder status (any other value). */
public final class RecorderStatusReport implements q0.a_2 {

    /**
     * Chooses the branch of a(): 0 gives the encoder report, 1 gives the camera library report,
     * and any other value gives the recorder status summary.
     */
    public final int section;
    /**
     * Receives every row; no branch returns without writing to it unless an exception cuts the
     * branch short.
     */
    public final ReportSection sink;
    /**
     * A null reply means no answer arrived, and each branch prints its own fallback text for that
     * case.
     */
    public final JSONObject reply;

    /**
     * Only stores the arguments, with no checks, so a null sink fails only when a() first writes
     * to it.
     */
    public RecorderStatusReport(ReportSection sink, JSONObject reply, int section) {
        this.section = section;
        this.sink = sink;
        this.reply = reply;
    }

    /**
     * Runs the branch chosen by section and returns d0.g_2.a from every branch that completes, so
     * the report itself reaches callers only through the sink.
     */
    @Override
    public final Object a() {
        switch (section) {
            case 0 -> {
                ReportSection sink = (ReportSection) this.sink;
                JSONObject reply = (JSONObject) this.reply;
                List codecList;
                // optInt yields 0 for a missing key, so a width or height that is missing or not
                // above 0 becomes null. For example, a reply of {"height":1080} alone gives width2
                // null and height2 1080, which later produces the "size unknown" road camera row.
                Integer width = reply != null ? Integer.valueOf(reply.optInt("width")) : null;
                Integer width2 = (width != null && width.intValue() > 0) ? width : null;
                Integer height = reply != null ? Integer.valueOf(reply.optInt("height")) : null;
                Integer height2 = (height != null && height.intValue() > 0) ? height : null;
                // Supplies the recording.* and surveillance.* settings, which are read only after
                // the encoder rows are built.
                StorageCallbacks storageCallbacks = new StorageCallbacks(21);
                List list = VideoCodecs.CODECS;
                List hardwareEncoders;
                // A codec list that cannot be read is reported instead of failing the section.
                readCodecs: {
                    MediaCodecInfo[] codecInfos;
                    try {
                        // The argument 0 is MediaCodecList.REGULAR_CODECS. A RuntimeException
                        // leaves hardwareEncoders null, and that later produces the single "could
                        // not be read" row instead of per-type rows.
                        codecInfos = new MediaCodecList(0).getCodecInfos();
                    } catch (RuntimeException e2) {
                        hardwareEncoders = null;
                        break readCodecs;
                    }
                    r0.h_2.b(codecInfos);
                    // Drops decoders before any type matching, so each later list holds encoders
                    // only.
                    ArrayList<MediaCodecInfo> codecList2 = new ArrayList<MediaCodecInfo>();
                    int codecCount = codecInfos.length;
                    int codecIndex = 0;
                    for (; codecIndex < codecCount; codecIndex = codecIndex + 1) {
                        MediaCodecInfo codecInfo = codecInfos[codecIndex];
                        if (codecInfo.isEncoder()) {
                            codecList2.add(codecInfo);
                        }
                    }

                    // Receives one MediaFormat2 per matching pair of encoder and wanted type,
                    // grouped in the order the encoders were listed.
                    ArrayList hardwareCodecList = new ArrayList<Object>();
                    Iterator iterator = codecList2.iterator();
                    while (iterator.hasNext()) {
                        MediaCodecInfo codecInfo2 = (MediaCodecInfo) iterator.next();
                        int pairCount = e0.o_2.C(list);
                        // Rebuilds, for each encoder, the list of type strings taken from the b
                        // field of each CODECS entry, keeping CODECS order.
                        ArrayList firstList = new ArrayList<String>(pairCount);
                        Iterator iterator2 = list.iterator();
                        while (iterator2.hasNext()) {
                            Object first = ((d0.b_2) iterator2.next()).b;
                            firstList.add((String) first);
                        }

                        // A wanted type is kept once for this encoder when the x0.t_2.v check
                        // passes for any of the encoder's supported types. The break stops a
                        // second passing supported type from adding the same wanted type twice.
                        List filtered = new ArrayList<String>();
                        Iterator iterator3 = firstList.iterator();
                        while (iterator3.hasNext()) {
                            Object mime = iterator3.next();
                            // The supported types are fetched again for every wanted type, so
                            // their cost grows with the number of CODECS entries.
                            String[] supportedTypes = codecInfo2.getSupportedTypes();
                            r0.h_2.d(supportedTypes, "getSupportedTypes(...)");
                            for (String supportedType : supportedTypes) {
                                if (x0.t_2.v(supportedType, (String) mime)) {
                                    filtered.add(mime);
                                    break;
                                }
                            }
                        }

                        List mimeList = new ArrayList<Object>();
                        Iterator mimeIterator = filtered.iterator();
                        while (mimeIterator.hasNext()) {
                            String mime = (String) mimeIterator.next();
                            MediaCodecInfo.CodecCapabilities caps;
                            try {
                                caps = codecInfo2.getCapabilitiesForType(mime);
                            } catch (IllegalArgumentException e) {
                                // The codec turned out not to take this type.
                                continue;
                            }
                            // Either capability object may be null for a type. Every value read
                            // from them below has a fallback: null sizes, 0 alignment, or false
                            // for the bitrate modes.
                            MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
                            MediaCodecInfo.EncoderCapabilities encoderCaps = caps.getEncoderCapabilities();
                            String codecName = codecInfo2.getName();
                            r0.h_2.d(codecName, "getName(...)");
                            // isHardwareAccelerated exists only from API 29, so older devices fall
                            // back to CodecUtils.isHardwareCodec applied to the codec name.
                            boolean hardwareAccelerated = Build.VERSION.SDK_INT >= 29
                                    ? codecInfo2.isHardwareAccelerated()
                                    : CodecUtils.isHardwareCodec(codecInfo2.getName());
                            int[] colorFormats = caps.colorFormats;
                            r0.h_2.d(colorFormats, "colorFormats");
                            boolean contains = e0.k_2.t(colorFormats, 2130708361);

                            Range<Integer> widthRange;
                            // Sizes are null when the type has no video capabilities or no range.
                            // Otherwise u0.c_2 is built from the range's lower bound, upper bound
                            // and 1.
                            u0.c_2 widths = (videoCaps == null || (widthRange = videoCaps.getSupportedWidths()) == null)
                                    ? null
                                    : new u0.c_2(
                                            widthRange.getLower().intValue(),
                                            widthRange.getUpper().intValue(), 1);

                            Range<Integer> heightRange;
                            u0.c_2 heights = (videoCaps == null || (heightRange = videoCaps.getSupportedHeights()) == null)
                                    ? null
                                    : new u0.c_2(
                                            heightRange.getLower().intValue(),
                                            heightRange.getUpper().intValue(), 1);

                            // Without video capabilities the alignment is 0, and that 0 is what
                            // reaches the report.
                            int widthAlignment = videoCaps != null ? videoCaps.getWidthAlignment() : 0;
                            int heightAlignment = videoCaps != null ? videoCaps.getHeightAlignment() : 0;

                            int maxSupportedInstances = caps.getMaxSupportedInstances();
                            // In EncoderCapabilities, mode 2 is BITRATE_MODE_CBR and mode 1 is
                            // BITRATE_MODE_VBR. A type with no encoder capabilities reports
                            // neither.
                            boolean hasCbr = encoderCaps != null && encoderCaps.isBitrateModeSupported(2);
                            boolean hasVbr = encoderCaps != null && encoderCaps.isBitrateModeSupported(1);

                            // Before API 29 the default list from e0.v_2.b_3 is passed on
                            // unchanged. From API 29, reported performance points replace it when
                            // present, and every element is then turned into its toString text.
                            List performancePoints = e0.v_2.b_3;
                            List strings;
                            if (Build.VERSION.SDK_INT >= 29) {
                                if (videoCaps != null) {
                                    strings = videoCaps.getSupportedPerformancePoints();
                                } else {
                                    strings = null;
                                }
                                if (strings != null) {
                                    performancePoints = strings;
                                }
                                // getSupportedPerformancePoints is an API 29 method, which is why
                                // this conversion sits inside the version check.
                                int dstSize = e0.o_2.C(performancePoints);
                                ArrayList rows = new ArrayList<String>(dstSize);
                                Iterator pointIterator = performancePoints.iterator();
                                while (pointIterator.hasNext()) {
                                    String row = ((MediaCodecInfo.VideoCapabilities.PerformancePoint) pointIterator.next()).toString();
                                    r0.h_2.d(row, "toString(...)");
                                    rows.add(row);
                                }
                                performancePoints = rows;
                            }

                            // Holds one entry per pair of encoder and type. The print loop later
                            // selects these entries by mimeType for each CODECS entry.
                            MediaFormat2 info = new MediaFormat2(codecName, mime, hardwareAccelerated,
                                    contains, widths, heights, widthAlignment,
                                    heightAlignment, maxSupportedInstances, hasCbr,
                                    hasVbr, performancePoints);
                            mimeList.add(info);
                        }

                        // Called once per encoder with that encoder's entries, so the combined
                        // list follows encoder order.
                        e0.t_2.E(hardwareCodecList, mimeList);
                    }
                    hardwareEncoders = hardwareCodecList;
                }

                // Passed into each MimeResolver below, together with the target size and the
                // format.
                RecordingFrameFunction recordingFrameFunction = RecordingFrameFunction.INSTANCE;
                r0.h_2.e(recordingFrameFunction, "fit");
                List arrayList = new ArrayList<d0.b_2>();
                // A null list means getCodecInfos failed. An empty list instead gives a "none
                // listed" row for every CODECS entry.
                if (hardwareEncoders == null) {
                    Strings.addLine("Encoders", "the codec list could not be read", arrayList);
                    // codecList is the same CODECS list on both paths. It is used later to find
                    // the label for the chosen encoder's type.
                    codecList = list;
                } else {
                    // Rows are grouped by CODECS entry. Each group's label comes from the entry's
                    // c field, and its encoders appear in the order they were found.
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        d0.b_2 pair = (d0.b_2) iterator.next();
                        String mime = (String) pair.b;
                        String mimeLabel = (String) pair.c;
                        ArrayList mimeInfoList = new ArrayList<Object>();
                        Iterator infoIterator = hardwareEncoders.iterator();
                        while (infoIterator.hasNext()) {
                            MediaFormat2 info = (MediaFormat2) infoIterator.next();
                            if (r0.h_2.a(info.mimeType, mime)) {
                                mimeInfoList.add(info);
                            }
                        }

                        if (mimeInfoList.isEmpty()) {
                            // This row appears alongside the loop below, which adds nothing for an
                            // empty list.
                            Strings.addLine(Strings.concat(mimeLabel, " encoders"), "none listed", arrayList);
                        }

                        Iterator iterator2 = mimeInfoList.iterator();
                        while (iterator2.hasNext()) {
                            MediaFormat2 format = (MediaFormat2) iterator2.next();
                            String value = Strings.concat(mimeLabel, " encoder");
                            u0.a_2 set2 = format.minResolution;
                            List points = (List) format.options;
                            u0.a_2 heights;
                            String group;
                            // The size text needs both u0.a_2 values; if either is null it prints
                            // "sizes unknown". For example, spans 176 to 1920 and 144 to 1088 with
                            // step values 2 and 2 print "widths 176-1920 (step 2), heights
                            // 144-1088 (step 2)".
                            if (set2 == null || (heights = format.maxResolution) == null) {
                                group = "sizes unknown";
                            } else {
                                int start1 = set2.b;
                                int end1 = set2.c;
                                int step1 = format.minBitrate;
                                int start2 = heights.b;
                                int end2 = heights.c;
                                int step2 = format.maxBitrate;
                                group = Strings.startBuilder("widths ", start1, "-", end1, " (step ").append(step1).append("), heights ")
                                        .append(start2).append("-").append(end2).append(" (step ").append(step2).append(")").toString();
                            }

                            // hasAudio decides the hardware or software wording, and hasVideo
                            // decides the Surface input wording.
                            String detail = format.hasAudio ? "hardware" : "software";
                            String surface = format.hasVideo ? "yes" : "no";
                            String line = format.label + ": "
                                            + detail + ", Surface input "
                                            + surface + ", " + group + ", up to "
                                            + format.frameRate + " at once, CBR "
                                            + (format.tunable ? "yes" : "no") + ", VBR "
                                            + (format.active ? "yes" : "no");
                            // Performance points go on a second line only when the list is
                            // non-empty. The list first passes through e0.m_2.h0 with 5 and is
                            // then joined by e0.m_2.T.
                            if (!points.isEmpty()) {
                                line = Strings.concatWith(line, "\nperformance points: ",
                                        e0.m_2.T(e0.m_2.h0(points, 5), null, null, null, null, 63));
                            }

                            Strings.addLine(value, line, arrayList);
                        }
                    }

                    codecList = list;
                }

                // Settings are read as stored strings. A null from x0.s_2.r prints as 0 fps.
                String codec = (String) storageCallbacks.get("recording.codec");
                String frameRate = (String) storageCallbacks.get("recording.resolution");
                Integer frameRateValue = x0.s_2.r((String) storageCallbacks.get("recording.frameRateFps"));
                int frameRateInt = frameRateValue != null ? frameRateValue.intValue() : 0;
                String quality = (String) storageCallbacks.get("recording.quality");
                // For example, a stored 5 prints "5 min clips".
                String duration = storageCallbacks.get("recording.clipLengthMinutes") + " min clips";
                VideoFormat recordingFormat = new VideoFormat("Recording", codec,
                        frameRate, frameRateInt, quality, duration);

                String codecSpec = (String) storageCallbacks.get("surveillance.codec");
                String frameRateSpec = (String) storageCallbacks.get("surveillance.resolution");
                Integer frameRateValue2 = x0.s_2.r((String) storageCallbacks.get("surveillance.frameRateFps"));
                int frameRateSpecInt = frameRateValue2 != null ? frameRateValue2.intValue() : 0;
                String qualitySpec = (String) storageCallbacks.get("surveillance.quality");
                // Surveillance has no stored clip length, so its clip text is fixed.
                VideoFormat surveillanceFormat = new VideoFormat("Surveillance", codecSpec,
                        frameRateSpec, frameRateSpecInt, qualitySpec, "event clips up to 2 min");

                // Sets the order Recording then Surveillance for both the settings rows and the
                // encoder rows below.
                List spec = e0.n_2.w(new VideoFormat[]{recordingFormat, surveillanceFormat});
                Iterator specIterator = spec.iterator();
                while (specIterator.hasNext()) {
                    VideoFormat format = (VideoFormat) specIterator.next();
                    String rate = format.name.concat(" settings");
                    // For example, codec H.264, resolution full, 30 fps, quality high and "5 min
                    // clips" print "H.264, full, 30 fps, quality high, 5 min clips".
                    String resolution = format.codec + ", " + format.resolution
                                    + ", " + format.frameRate + " fps, quality "
                                    + format.quality + ", " + format.clipLength;
                    Strings.addLine(rate, resolution, arrayList);
                }

                // width2 and height2 are already null unless positive, so the > 0 tests repeat
                // that rule.
                if (width2 != null && height2 != null && width2.intValue() > 0 && height2.intValue() > 0) {
                    // The result computed with false is printed as "full" and the result computed
                    // with true as "reduced".
                    IntPair cropped = CameraGeometry.croppedSize(width2.intValue(), height2.intValue(), false, CameraView.STRIP);
                    IntPair cropped2 = CameraGeometry.croppedSize(width2.intValue(), height2.intValue(), true, CameraView.STRIP);
                    String value = "full " + VideoCodecs.codecKey(cropped) + ", reduced "
                            + VideoCodecs.codecKey(cropped2) + " (from the "
                            + width2 + "x" + height2 + " road camera)";
                    // Added directly, without Strings.addLine, ahead of the per-format encoder
                    // rows.
                    d0.b_2 pair2 = new d0.b_2("Clip frame", value);
                    arrayList.add(pair2);

                    Iterator iterator4 = spec.iterator();
                    while (iterator4.hasNext()) {
                        VideoFormat format = (VideoFormat) iterator4.next();
                        // A resolution setting exactly equal to "reduced" is matched against the
                        // reduced size; any other value uses the full size.
                        IntPair size = r0.h_2.a(format.resolution, "reduced") ? cropped2 : cropped;

                        String codecName = format.codec;
                        String qualityName = format.quality;
                        // A null match is printed as no encoder accepting that size at that frame
                        // rate.
                        EncoderMatch match = QualityBitrates.findEncoder(codecName, qualityName, new MimeResolver(recordingFrameFunction, size, format));

                        String label = format.name.concat(" encoder");

                        String resolution;
                        if (match == null) {
                            resolution = "none takes " + VideoCodecs.codecKey(size) + " at " + format.frameRate + " fps";
                        } else {
                            IntPair sized = (IntPair) match.size;
                            String targetKey;
                            // A returned size that differs in either dimension is shown as a
                            // downscale. For example, a target of 2560x1440 and a match of
                            // 1920x1080 print "downscaled to" the match's codecKey "from" the
                            // target's codecKey.
                            if (sized.first != size.first || sized.second != size.second) {
                                targetKey = "downscaled to " + VideoCodecs.codecKey(sized) + " from " + VideoCodecs.codecKey(size);
                            } else {
                                targetKey = "preferred " + VideoCodecs.codecKey(size);
                            }

                            d0.b_2 labelPair = null;
                            // Finds the CODECS entry whose b equals the matched type so its c
                            // label can be printed. If none matches, the exception below ends the
                            // whole section before addRows, so no encoder rows are written.
                            Iterator iterator3 = codecList.iterator();
                            while (iterator3.hasNext()) {
                                d0.b_2 pair3 = (d0.b_2) iterator3.next();
                                if (r0.h_2.a(pair3.b, match.mimeType)) {
                                    labelPair = pair3;
                                    break;
                                }
                            }

                            if (labelPair == null) {
                                throw new NoSuchElementException("Collection contains no element matching the predicate.");
                            }
                            String part2 = (String) labelPair.c;
                            // When match.fellBack is set, the looked-up label is not printed and
                            // the fixed fallback wording replaces it.
                            resolution = match.fellBack ? "H.265 refused, H.264 used, " + targetKey : Strings.concatWith(part2, ", ", targetKey);
                        }

                        Strings.addLine(label, resolution, arrayList);
                    }
                } else {
                    Strings.addLine("Road camera", "size unknown, so no encoder choice was worked out", arrayList);
                }

                // All rows gathered above reach the sink in this single call under the title
                // "Encoders".
                sink.addRows("Encoders", arrayList);
                return d0.g_2.a;
            }
            case 1 -> {
                ReportSection sink = (ReportSection) this.sink;
                JSONObject reply = (JSONObject) this.reply;
                List list = TempPaths.tmpDirectories;
                r0.h_2.e(sink, "<this>");
                // Without a reply the camera library was never asked, so only the recorder's
                // reachability is reported.
                if (reply == null) {
                    Set set = CameraProbes.namedCameraSources;
                    String value;
                    // Probes the recorder's port to tell why it gave no reply.
                    try {
                        Socket socket = new Socket();
                        try {
                            // Connects to port 19886 on the loopback address with a 300 ms connect
                            // timeout. On any failure the socket and the cause go to t.m2.e, and
                            // the cause is rethrown to the outer catches.
                            socket.connect(new InetSocketAddress("127.0.0.1", 19886), 300);
                        } catch (Throwable cause) {
                            t.m2.e(socket, cause);
                            throw cause;
                        }

                        // A successful connect is closed at once and reported with the "did not
                        // answer" wording.
                        socket.close();
                        value = "listening but did not answer in 2.5 s";
                    } catch (SocketTimeoutException e) {
                        value = "listening but did not accept a connection in 300 ms";
                    } catch (IOException ignore) {
                        value = "not running";
                    }

                    sink.addField("Recorder", value + ", so the camera library was not asked");
                } else if (!r0.h_2.a(reply.optString("status"), "ok")) {
                    String message = reply.optString("message");
                    if (message.length() == 0) {
                        message = null;
                    }
                    sink.addField("Recorder", "answered without a camera report (" + (message != null ? message : "—") + ")");
                } else {
                    // optString gives an empty string for a missing profile, so the Profile row
                    // always appears.
                    String name = reply.optString("profile");
                    r0.h_2.d(name, "optString(...)");
                    sink.addField("Profile", name);
                    // Each optional top-level key is shown under its label only when present, in
                    // this fixed order.
                    Iterator iterator = e0.n_2.w(new d0.b_2[]{
                            new d0.b_2("profileId", "Profile ID"),
                            new d0.b_2("cameraLayout", "Output layout"),
                            new d0.b_2("backend", "Camera backend"),
                            new d0.b_2("geometrySource", "Geometry source")}).iterator();
                    while (iterator.hasNext()) {
                        d0.b_2 item = (d0.b_2) iterator.next();
                        String key = (String) item.b;
                        String it = (String) item.c;
                        if (reply.has(key)) {
                            String value = reply.optString(key);
                            r0.h_2.d(value, "optString(...)");
                            sink.addField(it, value);
                        }
                    }

                    JSONArray reply2 = reply.optJSONArray("cameras");
                    // A missing or empty cameras array gives a single "Cameras" row of "—".
                    if (reply2 != null && reply2.length() != 0) {
                        int arrayLength = reply2.length();
                        int arrayIndex = 0;
                        for (; arrayIndex < arrayLength; arrayIndex = arrayIndex + 1) {
                            JSONObject reply3;
                            try {
                                // getJSONObject throws JSONException for an element that is not an
                                // object. sneakyThrow rethrows it unchecked, which ends the
                                // section with the earlier fields already written to the sink.
                                reply3 = reply2.getJSONObject(arrayIndex);
                            } catch (JSONException e) {
                                throw sneakyThrow(e);
                            }
                            // For example, tag "road", id 0 and size 1920x1080 give the row "road"
                            // with value "id=0 1920x1080", followed by indented rows for whichever
                            // of the three keys that camera has.
                            String tag = reply3.optString("tag");
                            r0.h_2.d(tag, "optString(...)");
                            int cameraId = reply3.optInt("id");
                            int cameraWidth = reply3.optInt("width");
                            int cameraHeight = reply3.optInt("height");
                            sink.addField(tag, "id=" + cameraId + " "
                                            + cameraWidth + "x" + cameraHeight);
                            Iterator keyIterator = e0.n_2.w(new String[]{"cameraLayout", "backend",
                                    "geometrySource"}).iterator();
                            while (keyIterator.hasNext()) {
                                String key = (String) keyIterator.next();
                                if (reply3.has(key)) {
                                    String keyLabel = "  " + key;
                                    String keyValue = reply3.optString(key);
                                    r0.h_2.d(keyValue, "optString(...)");
                                    sink.addField(keyLabel, keyValue);
                                }
                            }

                        }
                    } else {
                        sink.addField("Cameras", "—");
                    }

                    Set set2 = CameraProbes.namedCameraSources;
                    // A missing discovery object or evidence becomes an empty string, so the set
                    // lookups below still run.
                    JSONObject reply4 = reply.optJSONObject("discovery");
                    String source = reply4 != null ? reply4.optString("selectionEvidence") : null;
                    if (source == null) {
                        source = "";
                    }

                    String reason = reply.optString("probeReason");
                    String usable;
                    // The first passing test wins. For example, an "ais" backend is reported as
                    // unusable even when the evidence is a named source, and "assumed" geometry
                    // wins over named evidence.
                    if (r0.h_2.a(reply.optString("backend"), "ais")) {
                        usable = "No (the fixed AIS strip)";
                    } else if (CameraProbes.unnamedSourceMarkers.contains(source)) {
                        usable = Strings.concat3("No (", source, ")");
                    } else if (r0.h_2.a(reply.optString("geometrySource"), "assumed")) {
                        usable = "No (size assumed)";
                    } else if (CameraProbes.namedCameraSources.contains(source)) {
                        usable = Strings.concat3("Yes (", source, ")");
                    } else if (!e0.f0_2.g(new String[]{"auto", "rear"}).contains(reply.optString("profileId", "auto"))) {
                        usable = "Not asked, a profile is set";
                    } else {
                        // Reached only for the profiles "auto" and "rear", or when profileId is
                        // absent and defaults to "auto". It prints the raw evidence, or "—" when
                        // the evidence is empty.
                        usable = source.length() == 0 ? "—" : source;
                    }

                    r0.h_2.b(reason);
                    // A non-empty probeReason goes to Strings.concatWith after the usability text,
                    // with ", " as the separator.
                    if (reason.length() != 0) {
                        usable = Strings.concatWith(usable, ", ", reason);
                    }

                    // The tag source and panorama parts are built only when a discovery object
                    // exists. An empty tagSource prints "—", and panoramaOnline prints its raw
                    // value, or "—" when the key is missing.
                    String tagSource = reply4 != null ? reply4.optString("tagSource") : null;
                    List set3 = e0.n_2.x(new String[]{
                            usable, tagSource != null
                            ? "tag source " + (tagSource.length() == 0 ? "—" : tagSource)
                            : null, reply4 != null
                            ? "panorama online "
                            + (reply4.has("panoramaOnline") ? reply4.opt("panoramaOnline") : "—") : null});

                    sink.addField("Named by the camera library",
                            e0.m_2.T(set3, "; ", null, null, null, 62));
                    // Road and stack rows always print, even empty. Events and rest appear only
                    // when the reply has those keys.
                    String road = reply.optString("road");
                    r0.h_2.d(road, "optString(...)");
                    sink.addField("Road camera", road);
                    String stack = reply.optString("stack");
                    r0.h_2.d(stack, "optString(...)");
                    sink.addField("Stack", stack);
                    if (reply.has("events")) {
                        String events = reply.optString("events");
                        r0.h_2.d(events, "optString(...)");
                        sink.addField("Camera events", events);
                    }

                    if (reply.has("rest")) {
                        String rest = reply.optString("rest");
                        r0.h_2.d(rest, "optString(...)");
                        sink.addField("Camera sleep and rest", rest);
                    }

                }

                return d0.g_2.a;
            }
            default -> {
                ReportSection sink = (ReportSection) this.sink;
                JSONObject reply = (JSONObject) this.reply;
                Set set = CameraProbes.namedCameraSources;
                List set2;
                // Only a reply whose status is "ok" gets the detailed rows. Anything else
                // collapses to one "Recorder status" row.
                if (reply != null && r0.h_2.a(reply.optString("status"), "ok")) {
                    long frameCount = reply.optLong("frames");
                    long uptimeMs = reply.optLong("uptimeMs");
                    JSONObject camera = reply.optJSONObject("camera");

                    String value;
                    // Missing keys read as 0. Uptime below one second is left out, and otherwise
                    // it is shown in whole seconds; for example, 65432 ms prints "recorder up 65
                    // s".
                    if (uptimeMs < 1000L) {
                        value = Strings.concatLong(frameCount, " since the camera last opened");
                    } else {
                        long seconds = uptimeMs / 1000L;
                        value = frameCount + " since the camera last opened (recorder up "
                                + seconds + " s)";
                    }

                    d0.b_2 framesField = new d0.b_2("Frames", value);
                    // Without a camera object the source frame reads "none yet". With one, a
                    // missing width or height prints as 0.
                    Object sourceFrame = camera != null
                            ? camera.optInt("width") + "x" + camera.optInt("height") + ", "
                            + camera.optString("cameraLayout") : null;
                    if (sourceFrame == null) {
                        sourceFrame = "none yet";
                    }

                    d0.b_2 sourcePair = new d0.b_2("Source frame", sourceFrame);
                    // The camera ID is printed only when the key exists, so an ID of 0 still shows
                    // instead of "none".
                    d0.b_2 cameraPair = new d0.b_2("Camera in use", reply.has("cameraId")
                            ? reply.optInt("cameraId") + " (" + reply.optString("cameraLayout") + ")" : "none");

                    Object skipValue = reply.opt("cameraRefusedSkipped");
                    // The label is "yes" or "no" only when the value matches Boolean.TRUE or
                    // Boolean.FALSE, and "—" otherwise, including a missing key. Rails and accOn
                    // below follow the same rule.
                    String skipLabel = r0.h_2.a(skipValue, Boolean.TRUE)
                            ? "yes" : r0.h_2.a(skipValue, Boolean.FALSE)
                            ? "no" : "—";

                    // Empty or missing sentry values print as "—" on each side of the " / "
                    // separator.
                    String sentry = reply.optString("sentry");
                    if (sentry.length() == 0) {
                        sentry = "—";
                    }

                    String sentryReason = reply.optString("sentryReason");
                    if (sentryReason.length() == 0) {
                        sentryReason = "—";
                    }

                    d0.b_2 skipPair = new d0.b_2("Refused camera skipped", skipLabel);
                    d0.b_2 surveillancePair = new d0.b_2("Surveillance", sentry + " / "
                            + sentryReason);

                    Object railsValue = reply.opt("rails");
                    String railsLabel = r0.h_2.a(railsValue, Boolean.TRUE)
                            ? "yes" : r0.h_2.a(railsValue, Boolean.FALSE)
                            ? "no" : "—";

                    d0.b_2 railsPair = new d0.b_2("Rails held", railsLabel);
                    Object accValue = reply.opt("accOn");
                    String accLabel = r0.h_2.a(accValue, Boolean.TRUE)
                            ? "on" : r0.h_2.a(accValue, Boolean.FALSE)
                            ? "off" : "—";

                    d0.b_2 accPair = new d0.b_2("ACC", accLabel);

                    // The seven rows keep this order, and a camerasReason row, when present, is
                    // added after them.
                    List pairs = e0.n_2.t(new d0.b_2[]{framesField, sourcePair, cameraPair,
                            skipPair, surveillancePair, railsPair, accPair});

                    List reason = pairs;
                    String reasonText = reply.optString("camerasReason");
                    r0.h_2.b(reasonText);
                    String text2 = reasonText.length() > 0 ? reasonText : null;

                    if (text2 != null) {
                        Strings.addLine("Cameras", text2, reason);
                    }

                    set2 = reason;
                } else {
                    // A null reply and an empty or missing message both end as "not answering".
                    String value = reply != null ? reply.optString("message") : null;
                    if (value != null) {
                        if (value.length() == 0) {
                            value = null;
                        }

                        if (value == null) {
                            value = "not answering";
                        }
                    } else {
                        value = "not answering";
                    }

                    set2 = Strings.pairList("Recorder status", value);
                }

                // Both outcomes are written under the same "Recorder status" title.
                sink.addRows("Recorder status", set2);
                return d0.g_2.a;
            }
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown
        // unchanged while Java treats it as T. Callers write "throw sneakyThrow(e)" only to end
        // the code path, since this method never returns.
        throw (T) thrown;
    }
}
