/*
 * Records video frames and optional audio samples into an MP4 file that can be read while it is
 * still growing. The constructor lays out an ftyp box, two equal index slots and an mdat header;
 * addSample then appends sample bytes through a 256 KiB buffer and logs each sample's size, file
 * position, time and key flag in its SampleTable. writeFrame turns annex-b frames into
 * length-prefixed samples, checks the per-frame index budget and, every 15 s of stream time, calls
 * writeIndex, which builds a complete moov from the tables and writes it into the slot that does
 * not hold the current one. finish flushes, patches the mdat size, writes a last index and closes
 * the file. Across these calls filePos stays equal to dataPos minus the bytes still held in
 * buffer.
 */
package app.storage;

import app.device2.AudioConfig;
import app.net.ApiHandler;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Mp4Writer {

    /**
     * Destination file; every write goes through its positional writeAt, so no method depends on a
     * channel position.
     */
    public final FileHandle sink;
    /**
     * Run at the end of each successful writeIndex, after the new moov is synced and the old slot
     * is freed.
     */
    public final DispatchTask listener;
    /**
     * Uses a 90 kHz timescale; it is added to tracks first, so it always gets track ID 1 in the
     * index.
     */
    public final SampleTable videoTrack;
    /**
     * Null when no AudioConfig is given, in which case the file has a single track.
     */
    public final SampleTable audioTrack;
    public final ArrayList<SampleTable> tracks;
    /**
     * Holds sample bytes that are not yet on disk; they always belong directly after filePos.
     */
    public final ByteBuffer buffer;
    /**
     * Length of the ftyp box, which is also the file offset of the first index slot.
     */
    public final long headerSize;
    /**
     * The slot size less its 8-byte header and ten seconds' worth of index bytes.
     */
    public final long indexLimit;
    /**
     * Offset of the second index slot, which directly follows the first.
     */
    public final long freeBoxPos;
    /**
     * Running estimate of index size: a fixed 4096 plus the sample entries, plus 44 for each frame
     * taken by writeFrame.
     */
    public long indexBytesUsed;
    /**
     * Offset of the 8-byte wide box; the 32-bit mdat header follows at mdatPos + 8 and sample data
     * at mdatPos + 16.
     */
    public final long mdatPos;
    public final int indexSlotSize;

    /**
     * Where the next buffer flush lands; it trails dataPos by exactly the buffered byte count.
     */
    public long filePos;
    /**
     * Logical end of sample data, buffered bytes included; addSample records this as the new
     * sample's file position.
     */
    public long dataPos;
    /**
     * Slot offset that holds the current moov, or -1 before the first index has been written.
     */
    public long oldMoovPos;
    /**
     * Stream time of the last index rewrite, in the same microsecond units as the frame pts;
     * Long.MIN_VALUE until the first frame.
     */
    public long lastFlushTime;

    /**
     * Opens the file and writes its skeleton: the {@code ftyp}, then two equal index slots
     * as free boxes, then an 8-byte {@code wide} box and an empty {@code mdat} header. The
     * slot size is reserved from the planned duration, so that every rewrite of the index
     * fits into a slot.
     */
    public Mp4Writer(FileHandle file, ApiHandler video, AudioConfig audioConfig, long plannedDurationMs, DispatchTask rewriteListener) throws IOException, RecorderException {
        sink = file;
        listener = rewriteListener;
        // The cast assumes video.source holds the sample entry bytes, which writeIndex copies into
        // stsd and reads width and height from.
        videoTrack = new SampleTable(90_000, (byte[]) video.source, true);
        audioTrack = audioConfig != null ? new SampleTable(audioConfig.sampleRate, Mp4Boxes.buildAudioEntry(audioConfig), false) : null;
        tracks = new ArrayList<>();
        tracks.add(videoTrack);
        if (audioTrack != null) tracks.add(audioTrack);

        headerSize = Mp4Header.ftypBox.length;
        buffer = ByteBuffer.allocate(1 << 18);

        oldMoovPos = -1L;
        lastFlushTime = Long.MIN_VALUE;

        // Index space: bytes of index per second of recording, times the planned seconds.
        long frames = plannedDurationMs / 1000L + 1L;
        // Audio gets 32 bytes per AAC-sized frame of 1024 samples: at 48000 Hz, 48000 / 1024 + 1 =
        // 47, so 1504 bytes per second; video adds 44 bytes per frame, for example 1320 at 30
        // frames per second.
        long bytesPerSecond = (audioConfig == null ? 0L : (long) audioConfig.sampleRate / 1024 + 1L) * 32
                + Mp4Header.frameRate * 44;
        long csdBytes = 0;
        int i = 0;
        // The sample entries are copied whole into every moov, so their length counts toward the
        // fixed part of the index.
        for (int n = tracks.size(); i < n; ) csdBytes += tracks.get(i++).csd.length;
        indexBytesUsed = 4096L + csdBytes;
        long reserved = frames * bytesPerSecond + indexBytesUsed;
        // Rounded up to a multiple of 4096.
        indexSlotSize = (int) ((reserved + 4096L - 1L) / 4096L * 4096L);
        indexLimit = indexSlotSize - 8 - bytesPerSecond * 10L;
        freeBoxPos = headerSize + indexSlotSize;
        mdatPos = freeBoxPos + indexSlotSize;
        // Sample data starts right after the wide box and the mdat header, and nothing is buffered
        // yet, so both positions start equal.
        filePos = dataPos = mdatPos + 16;

        FileChannel channel = sink.writeChannel;
        // A file opened only for reading has no write channel, and nothing could be recorded into
        // it.
        if (channel == null) throw new IOException("opened for reading");
        // Truncating first drops any bytes left from an earlier file at this path, so the layout
        // below is the whole file.
        channel.truncate(0L);
        // Flags 12 with length 0 write the whole ftyp array from offset 0.
        writeAt(this, 0L, Mp4Header.ftypBox, 0, 12);

        // Both slots are real boxes from the start. The wide box before the mdat header
        // leaves room to turn it into a 64-bit header in place.
        writeAt(this, headerSize, Mp4Header.makeBox(indexSlotSize, "free"), 0, 12);
        // The second slot gets the same free header, so any reader can skip both slots before the
        // first moov exists.
        writeAt(this, freeBoxPos, Mp4Header.makeBox(indexSlotSize, "free"), 0, 12);
        writeAt(this, mdatPos, Mp4Header.makeBox(8L, "wide"), 0, 12);
        // The mdat size stays 0 here; finish writes the real size once the end of the data is
        // known.
        writeAt(this, mdatPos + 8, Mp4Header.makeBox(0L, "mdat"), 0, 12);
    }

    /**
     * Positional full write. Bit 4 of the flags starts at offset 0 and writes {@code length}
     * bytes; bit 8 writes up to the end of the array, from offset 8 unless bit 4 is set too.
     */
    public static void writeAt(Mp4Writer writer, long pos, byte[] data, int length, int flags) throws IOException {
        // Flags 12 give offset 0 and the full array, as used for box headers; flags 8 skip the
        // first 8 bytes, so writeIndex can write a box body without its header.
        int byteOffset = (flags & 4) != 0 ? 0 : 8;
        ByteBuffer buf = ByteBuffer.wrap(data, byteOffset, (flags & 8) != 0 ? data.length - byteOffset : length);
        while (buf.hasRemaining()) {
            // A positional write may take fewer bytes than asked, so the loop advances both the
            // buffer and the file offset until all are written.
            pos += writer.sink.writeAt(buf, pos);
        }
    }

    /**
     * Copies a sample into the data buffer and records its size, file position, timestamp
     * and keyframe flag in the track's table.
     */
    public void addSample(SampleTable track, byte[] data, int size, long timeUnits, boolean keyframe) throws IOException {
        // Taken before any flush, so it is the sample's final file offset whether it ends up
        // buffered or written directly.
        long pos = dataPos;
        // Flushing first keeps the invariant that buffered bytes follow filePos with no gap.
        if (size > buffer.remaining()) flushBuffer();

        // Only reached after the flush above, because a sample larger than the capacity is also
        // larger than what remains, so filePos equals pos here.
        if (size > buffer.capacity()) {
            // A sample bigger than the buffer on its own bypasses it.
            writeAt(this, pos, data, size, 4);
            filePos = pos + size;
        } else {
            buffer.put(data, 0, size);
        }
        dataPos += size;
        // The four per-sample arrays grow together, doubling, so an index is valid in each of
        // them.
        if (track.count == track.sampleSizes.length) {
            int newLength = track.sampleSizes.length * 2;
            track.sampleSizes = Arrays.copyOf(track.sampleSizes, newLength);
            track.timestamps = Arrays.copyOf(track.timestamps, newLength);
            track.offsets = Arrays.copyOf(track.offsets, newLength);
            track.keyFlags = Arrays.copyOf(track.keyFlags, newLength);
        }
        track.sampleSizes[track.count] = size;
        // The timestamps array receives the file position, which writeIndex reads when grouping
        // chunks.
        track.timestamps[track.count] = pos;
        // The offsets array receives the time value, which writeIndex reads as presentation time.
        track.offsets[track.count] = timeUnits;
        track.keyFlags[track.count] = keyframe;
        track.count++;
    }

    /**
     * Writes the buffered tail out, fixes the mdat box size, writes the moov and closes the
     * file. False if no video sample was written.
     */
    public boolean finish() throws IOException {
        // Kept in a local so the finally block closes the file even when an earlier step throws.
        FileHandle file = sink;
        try {
            // Returning here still runs the finally block, so a clip with no video is closed
            // without an mdat size or moov.
            if (videoTrack.count == 0) return false;
            flushBuffer();

            try {
                long mdatEnd = dataPos;
                // Size of the 32-bit mdat box at mdatPos + 8: its 8-byte header plus all sample
                // bytes.
                long dataSize = mdatEnd - (mdatPos + 8);
                // The largest value a 32-bit box size can hold.
                if (dataSize <= 4294967295L) {
                    writeAt(this, mdatPos + 8, Mp4Header.makeBox(dataSize, "mdat"), 0, 12);
                } else {
                    // 64-bit header over the wide box and the 32-bit header.
                    byte[] largeSize = ByteBuffer.allocate(16)
                            .putInt(1).put("mdat".getBytes(StandardCharsets.UTF_8)).putLong(dataPos - mdatPos).array();
                    writeAt(this, mdatPos, largeSize, 0, 12);
                }
                // The final index sees the flushed data; its own flushBuffer call then has nothing
                // left to write.
                writeIndex();
            } catch (Throwable t) {
                // rethrow passes checked and unchecked throwables on unwrapped, so callers see the
                // original IOException.
                throw rethrow(t);
            }
            return true;
        } finally {
            file.close();
        }
    }

    /**
     * Drains the buffer to the file position, looping over short writes.
     */
    public void flushBuffer() throws IOException {
        ByteBuffer buf = buffer;
        // flip exposes the bytes put since the last clear; clear afterwards restores the full
        // capacity for new samples.
        buf.flip();
        while (buf.hasRemaining()) {
            filePos += sink.writeAt(buf, filePos);
        }
        buf.clear();
    }

    /**
     * Flushes the buffer and writes the index of everything on disk into the index slot
     * that is not in use, then frees the previous one.
     */
    public void writeIndex() {
        try {
            flushBuffer();
            // Timestamps out of order are replaced by the sorted schedule for decoding; the
            // difference goes into composition offsets, while every sample stays where it lies.
            ArrayList<SampleTable> active = new ArrayList<>();
            for (SampleTable track : tracks) {
                // Tracks with no samples are left out of the moov, and the track IDs below number
                // only the active tracks.
                if (track.count > 0) active.add(track);
            }
            ArrayList<TrackTiming> timings = new ArrayList<>(active.size());
            for (SampleTable track : active) {
                int count = track.count;
                // The value in trackType serves as the media timescale for all tick conversions in
                // this loop.
                int timescale = track.trackType;
                // Presentation times in microseconds, as addSample stores them; dividing by
                // 1_000_000 below turns them into timescale ticks.
                long[] presentation = Arrays.copyOf(track.offsets, count);

                boolean decodeOrder = true;
                for (int i = 1; i < count; i++) {
                    if (presentation[i] < presentation[i - 1]) decodeOrder = false;
                }
                long[] schedule;
                if (decodeOrder) {
                    schedule = presentation;
                } else {
                    // Sorting a copy gives a decode schedule while the original order stays
                    // available for composition offsets.
                    long[] sorted = presentation.length == 0 ? presentation : Arrays.copyOf(presentation, presentation.length);
                    if (sorted.length > 1) Arrays.sort(sorted);
                    long shift = 0;
                    // The shift moves the whole schedule earlier until no sample decodes after it
                    // is shown, so every offset is zero or more.
                    for (int i = 0; i < count; i++) shift = Math.max(shift, sorted[i] - presentation[i]);
                    schedule = new long[count];
                    // Example: presentation 0, 66, 33 sorts to 0, 33, 66; the differences 0, -33,
                    // 33 give a shift of 33, a schedule of -33, 0, 33 and offsets of 33, 66, 0.
                    for (int i = 0; i < count; i++) schedule[i] = sorted[i] - shift;
                }

                long[] decodeTicks = new long[count];
                int[] offsets = new int[count];
                for (int i = 0; i < count; i++) {
                    // At 90000 ticks per second, 33333 µs becomes 33333 * 90000 / 1000000 = 2999
                    // ticks, with the fraction dropped.
                    long ticks = (schedule[i] - schedule[0]) * timescale / 1_000_000L;
                    // Each decode time is forced to be at least one tick after the previous one,
                    // so no sample gets a zero duration.
                    decodeTicks[i] = i > 0 ? Math.max(ticks, decodeTicks[i - 1] + 1L) : ticks;
                    offsets[i] = (int) ((presentation[i] - schedule[i]) * timescale / 1_000_000L);
                }

                int[] durations = new int[count];
                for (int i = 0; i + 1 < count; i++) durations[i] = (int) (decodeTicks[i + 1] - decodeTicks[i]);
                // The last sample repeats the previous duration; a track with a single sample gets
                // a thirtieth of a second.
                if (count > 0) durations[count - 1] = count > 1 ? durations[count - 2] : timescale / 30;

                // Despite their names, these end up as the smallest and largest presentation times
                // in microseconds.
                long dtsMs = 0L;
                long ptsMs = 0L;
                if (presentation.length > 0) {
                    dtsMs = presentation[0];
                    ptsMs = presentation[0];
                    for (long value : presentation) {
                        dtsMs = Math.min(dtsMs, value);
                        ptsMs = Math.max(ptsMs, value);
                    }
                }
                timings.add(new TrackTiming(durations, offsets, dtsMs,
                        (dtsMs - (schedule.length == 0 ? 0L : schedule[0])) * timescale / 1_000_000L,
                        decodeTicks[count - 1] + durations[count - 1],
                        (ptsMs - dtsMs) * timescale / 1_000_000L + durations[count - 1]
                ));
            }
            Iterator<TrackTiming> timingIterator = timings.iterator();
            // Only possible when no track has samples; the catch below passes it on unchanged.
            if (!timingIterator.hasNext()) throw new NoSuchElementException();
            long earliestDecode = timingIterator.next().firstTimestamp;
            while (timingIterator.hasNext()) {
                earliestDecode = Math.min(earliestDecode, timingIterator.next().firstTimestamp);
            }
            ArrayList<Long> durationsMs = new ArrayList<>();
            for (int idx = 0; idx < active.size(); idx++) {
                SampleTable track = active.get(idx);
                // Converted to milliseconds to match the movie timescale of 1000 written in mvhd.
                durationsMs.add(timings.get(idx).presentationDuration * 1000L / track.trackType);
            }
            ArrayList<Long> offsetsMs = new ArrayList<>(timings.size());
            for (TrackTiming timing : timings) {
                // How much later, in milliseconds, each track starts than the track that starts
                // first.
                offsetsMs.add((timing.firstTimestamp - earliestDecode) / 1000L);
            }
            if (active.isEmpty()) throw new NoSuchElementException();
            // The movie lasts until the latest track end, each end being the track's start offset
            // plus its duration.
            long movieDuration = offsetsMs.get(0) + durationsMs.get(0);
            for (int idx = 1; idx < active.size(); idx++) {
                movieDuration = Math.max(movieDuration,
                        offsetsMs.get(idx) + durationsMs.get(idx));
            }
            BitBuffer index = new BitBuffer(1 << 16);
            int moovStart = index.position;
            // Each box starts with a zero size placeholder that writeLongAt fills in with its
            // final length once the box is complete.
            index.writeInt(0);
            index.writeString("moov");
            int mvhdStart = index.position;
            index.writeInt(0);
            index.writeString("mvhd");
            index.writeLong(0);
            index.writeInt(0);
            index.writeInt(0);
            // Movie timescale of 1000, so the movie duration and each track's tkhd duration are in
            // milliseconds.
            index.writeInt(1000);
            index.writeLong(movieDuration);
            // Playback rate 1.0 in 16.16 fixed point, followed by volume 1.0 in 8.8 fixed point.
            index.writeInt(0x10000);
            index.writeShort(0x100);
            index.writeZeros(10);
            StorageRegistry.configureBuffers(index);
            index.writeZeros(24);
            // The next free track ID, one past the IDs 1 to active.size() given out below.
            index.writeInt(active.size() + 1);
            index.writeLongAt(mvhdStart, index.position - mvhdStart);

            for (int ti = 0; ti < active.size(); ti++) {
                SampleTable track = active.get(ti);
                TrackTiming timing = timings.get(ti);
                long offsetMs = offsetsMs.get(ti);
                long durationMs = durationsMs.get(ti);
                int trakStart = index.position;
                index.writeInt(0);
                index.writeString("trak");

                int tkhdStart = index.position;
                index.writeInt(0);
                index.writeString("tkhd");
                // Flags 1 and 2 mark the track enabled and in the movie.
                index.writeLong(1 | 2);
                index.writeInt(0);
                index.writeInt(0);
                index.writeInt(ti + 1);
                index.writeInt(0);
                // The track header duration runs to the track's end, start offset included.
                index.writeLong(offsetMs + durationMs);
                index.writeZeros(8);
                index.writeShort(0);
                index.writeShort(0);
                boolean video = track.annexB;
                // Volume is 0 for video and 1.0 in 8.8 fixed point for audio.
                index.writeShort(video ? 0 : 0x100);
                index.writeShort(0);
                StorageRegistry.configureBuffers(index);
                if (video) {
                    // Bytes 32 to 35 of the sample entry are where a visual sample entry keeps its
                    // 16-bit width and height; each is shifted into 16.16 fixed point.
                    index.writeLong((long) (((track.csd[32] & 0xff) << 8) | (track.csd[33] & 0xff)) << 16);
                    index.writeLong((long) (((track.csd[34] & 0xff) << 8) | (track.csd[35] & 0xff)) << 16);
                } else {
                    index.writeInt(0);
                    index.writeInt(0);
                }
                index.writeLongAt(tkhdStart, index.position - tkhdStart);

                // An edit list is written only when the track starts late or its first
                // presentation lies after its first decode time; otherwise playback starts at
                // media time 0.
                if (offsetMs > 0 || timing.mediaTime > 0) {
                    int edtsStart = index.position;
                    index.writeInt(0);
                    index.writeString("edts");
                    int elstStart = index.position;
                    index.writeInt(0);
                    index.writeString("elst");
                    index.writeLong(0);
                    index.writeInt(offsetMs > 0 ? 2 : 1);
                    if (offsetMs > 0) {
                        // An empty edit first delays the track by its offset.
                        index.writeLong(offsetMs);
                        // A media time of all ones, that is -1, marks the edit as empty, so the
                        // track shows nothing for offsetMs milliseconds.
                        index.writeLong(0xFFFFFFFFL);
                        index.writeInt(0x10000);
                    }
                    index.writeLong(durationMs);
                    // The main edit starts at mediaTime, skipping ticks that exist only because
                    // the decode schedule was shifted earlier.
                    index.writeLong(timing.mediaTime);
                    index.writeInt(0x10000);
                    index.writeLongAt(elstStart, index.position - elstStart);
                    index.writeLongAt(edtsStart, index.position - edtsStart);
                }

                int mdiaStart = index.position;
                index.writeInt(0);
                index.writeString("mdia");
                int mdhdStart = index.position;
                index.writeInt(0);
                index.writeString("mdhd");
                index.writeLong(0);
                index.writeInt(0);
                index.writeInt(0);
                index.writeInt(track.trackType);
                index.writeLong(timing.mediaDuration);
                // The packed ISO-639 language code for undetermined.
                index.writeShort(0x55C4);
                index.writeShort(0);
                index.writeLongAt(mdhdStart, index.position - mdhdStart);
                int hdlrStart = index.position;
                index.writeInt(0);
                index.writeString("hdlr");
                index.writeLong(0);
                index.writeInt(0);
                index.writeString(video ? "vide" : "soun");
                index.writeZeros(12);
                index.writeString(video ? "Strike video" : "Strike audio");
                // The handler name is null-terminated.
                index.writeByte(0);
                index.writeLongAt(hdlrStart, index.position - hdlrStart);
                int minfStart = index.position;
                index.writeInt(0);
                index.writeString("minf");
                if (video) {
                    int vmhdStart = index.position;
                    index.writeInt(0);
                    index.writeString("vmhd");
                    // vmhd carries flags 1, followed by zeroed graphics mode and colour fields.
                    index.writeLong(1);
                    index.writeZeros(8);
                    index.writeLongAt(vmhdStart, index.position - vmhdStart);
                } else {
                    int smhdStart = index.position;
                    index.writeInt(0);
                    index.writeString("smhd");
                    index.writeLong(0);
                    index.writeZeros(4);
                    index.writeLongAt(smhdStart, index.position - smhdStart);
                }
                int dinfStart = index.position;
                index.writeInt(0);
                index.writeString("dinf");
                int drefStart = index.position;
                index.writeInt(0);
                index.writeString("dref");
                index.writeLong(0);
                index.writeInt(1);
                int urlStart = index.position;
                index.writeInt(0);
                index.writeString("url ");
                // Flag 1 on the url entry says the media data is in this same file, so it carries
                // no location string.
                index.writeLong(1);
                index.writeLongAt(urlStart, index.position - urlStart);
                index.writeLongAt(drefStart, index.position - drefStart);
                index.writeLongAt(dinfStart, index.position - dinfStart);

                int[] durations = timing.sampleDurations;
                int[] offsets = timing.compositionOffsets;
                int count = track.count;
                int stblStart = index.position;
                index.writeInt(0);
                index.writeString("stbl");

                int stsdStart = index.position;
                index.writeInt(0);
                index.writeString("stsd");
                index.writeLong(0);
                // One sample description, which is the whole csd array appended as is.
                index.writeInt(1);
                BitBuffer.append(index, track.csd);
                index.writeLongAt(stsdStart, index.position - stsdStart);

                int sttsStart = index.position;
                index.writeInt(0);
                index.writeString("stts");
                index.writeLong(0);
                int runCountPos = index.position;
                index.writeInt(0);
                int runs = 0;
                // Durations are written as runs: 3000, 3000, 3000, 1500 becomes the pairs (3,
                // 3000) and (1, 1500), with the run count patched in afterwards.
                for (int i = 0; i < count; ) {
                    int value = durations[i];
                    int run = 1;
                    while (i + run < count && durations[i + run] == value) run++;
                    index.writeInt(run);
                    index.writeInt(value);
                    i += run;
                    runs++;
                }
                index.writeLongAt(runCountPos, runs);
                index.writeLongAt(sttsStart, index.position - sttsStart);

                // ctts only when some composition offset is not zero.
                for (int commitTime : offsets) {
                    // The loop only looks for the first non-zero offset; the box is written once
                    // and the break ends the loop.
                    if (commitTime == 0) continue;
                    int cttsStart = index.position;
                    index.writeInt(0);
                    index.writeString("ctts");
                    index.writeLong(0);
                    int runCountPos2 = index.position;
                    index.writeInt(0);
                    runs = 0;
                    for (int i = 0; i < count; ) {
                        int value = offsets[i];
                        int run = 1;
                        while (i + run < count && offsets[i + run] == value) run++;
                        index.writeInt(run);
                        index.writeInt(value);
                        i += run;
                        runs++;
                    }
                    index.writeLongAt(runCountPos2, runs);
                    index.writeLongAt(cttsStart, index.position - cttsStart);
                    break;
                }

                // stss only for video with at least one sample that is not a keyframe.
                boolean allKeyframes = true;
                for (int i = 0; i < count; i++) {
                    // A track whose samples are all keyframes needs no stss, since its absence
                    // means every sample is a sync sample.
                    if (!track.keyFlags[i]) {
                        allKeyframes = false;
                        break;
                    }
                }
                if (video && !allKeyframes) {
                    int stssStart = index.position;
                    index.writeInt(0);
                    index.writeString("stss");
                    index.writeLong(0);
                    int keys = 0;
                    for (int i = 0; i < count; i++) {
                        if (track.keyFlags[i]) keys++;
                    }
                    index.writeInt(keys);
                    for (int i = 0; i < count; i++) {
                        // Sync sample numbers are 1-based.
                        if (track.keyFlags[i]) index.writeInt(i + 1);
                    }
                    index.writeLongAt(stssStart, index.position - stssStart);
                }

                int stszStart = index.position;
                index.writeInt(0);
                index.writeString("stsz");
                index.writeLong(0);
                // A default size of 0 means each sample's size is listed after the count.
                index.writeInt(0);
                index.writeInt(count);
                for (int i = 0; i < count; i++) index.writeInt(track.sampleSizes[i]);
                index.writeLongAt(stszStart, index.position - stszStart);

                // A chunk is a run of samples that lie back to back in the file.
                ArrayList<Long> chunkOffsets = new ArrayList<>();
                ArrayList<Integer> chunkSamples = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // The timestamps array holds file positions; a sample joins the current chunk
                    // only when it begins where the previous sample of this track ended. With
                    // video at 1000 of size 500, a next sample at 1500 joins, while one at 2200
                    // starts a new chunk because other data lies between.
                    if (i > 0 && track.timestamps[i] == track.timestamps[i - 1] + track.sampleSizes[i - 1]) {
                        int last = chunkSamples.size() - 1;
                        chunkSamples.set(last, chunkSamples.get(last) + 1);
                    } else {
                        chunkOffsets.add(track.timestamps[i]);
                        chunkSamples.add(1);
                    }
                }
                int stscStart = index.position;
                index.writeInt(0);
                index.writeString("stsc");
                index.writeLong(0);
                int runsPos = index.position;
                index.writeInt(0);
                runs = 0;
                for (int i = 0; i < chunkSamples.size(); i++) {
                    // An entry is written only where samples per chunk change: counts 2, 2, 1, 3
                    // give (1, 2), (3, 1) and (4, 3), each pointing to sample description 1.
                    if (i <= 0 || !chunkSamples.get(i).equals(chunkSamples.get(i - 1))) {
                        index.writeInt(i + 1);
                        index.writeInt(chunkSamples.get(i));
                        index.writeInt(1);
                        runs++;
                    }
                }
                index.writeLongAt(runsPos, runs);
                index.writeLongAt(stscStart, index.position - stscStart);

                boolean co64 = false;
                // co64 is needed as soon as any chunk offset exceeds what 32 bits hold; the high
                // and low halves are then written one after the other.
                if (!chunkOffsets.isEmpty()) { for (long c : chunkOffsets) { if (c > 0xFFFFFFFFL) { co64 = true; break; } } }
                String stcoType = co64 ? "co64" : "stco";
                int stcoStart = index.position;
                index.writeInt(0);
                index.writeString(stcoType);
                index.writeLong(0);
                index.writeInt(chunkOffsets.size());
                for (long c : chunkOffsets) {
                    if (co64) {
                        index.writeLong(c >>> 32);
                        index.writeLong(c & 0xFFFFFFFFL);
                    } else {
                        index.writeLong(c);
                    }
                }
                index.writeLongAt(stcoStart, index.position - stcoStart);
                index.writeLongAt(stblStart, index.position - stblStart);
                index.writeLongAt(minfStart, index.position - minfStart);
                index.writeLongAt(mdiaStart, index.position - mdiaStart);
                index.writeLongAt(trakStart, index.position - trakStart);
            }
            index.writeLongAt(moovStart, index.position - moovStart);

            byte[] indexBytes = index.toByteArray();
            // The check leaves 8 bytes so the free box written after the moov always fits; the
            // exception passes through the catch below unchanged.
            if (indexBytes.length > indexSlotSize - 8) throw new IOException("the clip index outgrew its " + (indexSlotSize / 1024) + " KB slot");
            // The slots alternate: the first call goes to headerSize, since oldMoovPos is -1, and
            // each later call goes to the slot not holding the current moov.
            long target = oldMoovPos == headerSize ? freeBoxPos : headerSize;
            // Flags 8 write everything but the moov's first 8 bytes, so the target slot still
            // begins with its free header for now.
            writeAt(this, target + 8, indexBytes, 0, 8);
            // The rest of the slot becomes a free box, so boxes still chain up to the second slot
            // or the mdat that follows.
            writeAt(this, target + indexBytes.length, Mp4Header.makeBox(indexSlotSize - indexBytes.length, "free"), 0, 12);
            // The box header goes last, after a sync: the slot only reads as a moov once
            // its body is on disk.
            FileHandle file = sink;
            file.forceSync();
            ByteBuffer buf = ByteBuffer.wrap(indexBytes, 0, 8);
            long pos = target;
            while (buf.hasRemaining()) pos += file.writeAt(buf, pos);
            file.forceSync();
            if (oldMoovPos >= 0) {
                // The previous moov slot is turned back into a whole-slot free box only after the
                // new one is synced, then synced itself.
                writeAt(this, oldMoovPos, Mp4Header.makeBox(indexSlotSize, "free"), 0, 12);
                file.forceSync();
            }
            // Records the slot now in use, which picks the other slot on the next rewrite.
            oldMoovPos = target;
            listener.execute();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Hands a frame to the video track, with annex-b start codes turned into 4-byte length
     * prefixes: in place when every start code is 4 bytes and the NALs fill the frame,
     * otherwise into a new array. False if the sample no longer fits into the reserved
     * index space.
     */
    public boolean writeFrame(byte[] data, long pts, boolean key, int length) throws IOException {
        // Each frame adds 44 bytes to the index estimate; a frame is refused when that would pass
        // the slot's capacity.
        if (indexBytesUsed + 44 > indexSlotSize - 8) return false;
        // The first frame's pts starts the 15-second rewrite clock.
        if (lastFlushTime == Long.MIN_VALUE) lastFlushTime = pts;
        ArrayList<int[]> nals = Mp4Boxes.findNalRanges(length, data);
        byte[] sample;
        if (nals.isEmpty()) {
            // With no start codes, the whole frame becomes a single NAL behind a 4-byte length.
            sample = new byte[length + 4];
            Mp4Boxes.writeInt(sample, 0, length);
            System.arraycopy(data, 0, sample, 4, length);
        } else {
            boolean inPlace = true;
            int prevEnd = 0;
            for (int[] nal : nals) {
                // In place needs each NAL to begin 4 bytes after the previous one ends, the first
                // at byte 0, with a zero byte there as in a 4-byte start code; 3-byte start codes
                // fail this.
                inPlace = inPlace && (nal[0] - 4 == prevEnd && data[prevEnd] == 0);
                prevEnd = nal[1];
            }
            // Bytes left after the last NAL would not be covered by any length prefix, so the
            // frame is copied.
            if (prevEnd != length) inPlace = false;

            if (inPlace) {
                // This overwrites the caller's array, putting each NAL's length where its start
                // code was.
                for (int[] nal : nals) Mp4Boxes.writeInt(data, nal[0] - 4, nal[1] - nal[0]);
                sample = data;
            } else {
                int total = 0;
                // Each NAL takes its own bytes plus a 4-byte length.
                for (int[] nal : nals) total += nal[1] + 4 - nal[0];
                sample = new byte[total];
                int out = 0;
                for (int[] nal : nals) {
                    int nalSize = nal[1] - nal[0];
                    Mp4Boxes.writeInt(sample, out, nalSize);
                    System.arraycopy(data, nal[0], sample, out + 4, nalSize);
                    out += nalSize + 4;
                }
            }
        }
        // An in-place sample may sit in a larger array, so its size comes from length, not the
        // array length.
        addSample(videoTrack, sample, sample == data ? length : sample.length, pts, key);
        indexBytesUsed += 44;
        // Rewrite the index every 15 s of stream time.
        if (pts - lastFlushTime >= 15000000L) {
            lastFlushTime = pts;
            writeIndex();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets any throwable escape without being declared or wrapped; callers
        // write throw rethrow(t) so the statement counts as a throw for flow analysis.
        throw (T) thrown;
    }
}
