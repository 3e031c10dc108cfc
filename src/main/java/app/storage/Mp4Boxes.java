// Builds the sample entries of the clips' tracks (avc1/hvc1 from the encoder's parameter sets,
// mp4a from the cabin audio config), splits annex-b frames into NAL units, lists clip files and
// moves clips between folders (copied under a .moving name, published, and the original removed
// only while both copies are unchanged).
package app.storage;

import android.media.MediaFormat;
import app.device2.AudioConfig;
import app.net.ApiHandler;
import app.vehicle.RemoteHandler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;

public abstract class Mp4Boxes {

    // The clips in dir whose names match, with their sizes, newest first.
    public static List listFiles(File dir, x0.i_2 pattern) {
        return ClipListing.listClips(dir, pattern, e0.v_2.b_3).entries;
    }

    public static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    // The NAL units of the first length bytes, as [start, end) ranges after their start codes.
    // A four-byte start code ends the previous unit at its leading zero.
    public static ArrayList<int[]> findNalRanges(int length, byte[] data) {
        ArrayList<int[]> ranges = new ArrayList<>();
        int start = -1;
        int i = 0;
        while (i + 2 < length) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                int codeStart = i > 0 && data[i - 1] == 0 ? i - 1 : i;
                if (start >= 0 && codeStart > start) {
                    ranges.add(new int[]{start, codeStart});
                }
                start = i + 3;
                i += 3;
            } else {
                i++;
            }
        }
        if (start >= 0 && start < length) {
            ranges.add(new int[]{start, length});
        }
        return ranges;
    }

    public static void checkAudio(AudioConfig config) throws RecorderException {
        if (config.csd == null || config.csd.length < 2 || config.csd.length > 100) {
            throw new RecorderException("the cabin audio has no usable AAC config", 0);
        }
        // The sample entry holds the rate as a 16.16 number.
        if (config.sampleRate <= 0 || config.sampleRate > 65535) {
            throw new RecorderException("the cabin audio rate " + config.sampleRate + " Hz does not fit an MP4 sample entry", 0);
        }
        if (config.channelCount < 1 || config.channelCount > 8) {
            throw new RecorderException("the cabin audio has " + config.channelCount + " channels", 0);
        }
    }

    // mp4a sample entry with its esds: AAC (object type 0x40), audio stream, the codec config.
    public static byte[] buildAudioEntry(AudioConfig config) {
        byte[] csd = config.csd;
        int decoderConfigLength = 13 + 2 + csd.length;
        int esLength = 3 + 2 + decoderConfigLength + 3;
        ByteBuffer esds = ByteBuffer.allocate(12 + 2 + esLength);
        esds.putInt(12 + 2 + esLength).put(Mp4Header.makeBox(0L, "esds"), 4, 4).putInt(0);
        esds.put((byte) 3).put((byte) esLength).putShort((short) 1).put((byte) 0);
        esds.put((byte) 4).put((byte) decoderConfigLength).put((byte) 0x40).put((byte) 0x15);
        esds.put((byte) 0).putShort((short) 0x1800);
        esds.putInt(config.bitrate).putInt(config.bitrate);
        esds.put((byte) 5).put((byte) csd.length).put(csd);
        esds.put((byte) 6).put((byte) 1).put((byte) 2);
        byte[] esdsBox = esds.array();
        ByteBuffer entry = ByteBuffer.allocate(36 + esdsBox.length);
        entry.putInt(36 + esdsBox.length).put(Mp4Header.makeBox(0L, "mp4a"), 4, 4);
        entry.put(new byte[6]).putShort((short) 1);
        entry.put(new byte[8]);
        entry.putShort((short) config.channelCount).putShort((short) 16).putShort((short) 0).putShort((short) 0);
        entry.putInt(config.sampleRate << 16);
        entry.put(esdsBox);
        return entry.array();
    }

    // The video track's sample entry (avc1 or hvc1 with its decoder config), from the encoder's
    // output format.
    public static ApiHandler videoHeader(MediaFormat format) throws RecorderException {
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!format.containsKey(MediaFormat.KEY_WIDTH) || !format.containsKey(MediaFormat.KEY_HEIGHT)) {
            throw new RecorderException("the encoder gave no picture size", 0);
        }
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        ArrayList<byte[]> units = new ArrayList<>();
        for (String key : new String[]{"csd-0", "csd-1", "csd-2"}) {
            ByteBuffer csd = format.getByteBuffer(key);
            if (csd == null) continue;
            byte[] data = new byte[csd.remaining()];
            csd.duplicate().get(data);
            for (int[] range : findNalRanges(data.length, data)) {
                byte[] unit = new byte[range[1] - range[0]];
                System.arraycopy(data, range[0], unit, 0, unit.length);
                if (unit.length > 0) units.add(unit);
            }
        }
        byte[] config;
        String type;
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
            type = "avc1";
            config = avcConfig(units);
        } else if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)) {
            type = "hvc1";
            config = hevcConfig(units);
        } else {
            throw new RecorderException("the MP4 writer takes no " + mime + " video", 0);
        }
        ByteBuffer entry = ByteBuffer.allocate(86 + config.length);
        entry.putInt(86 + config.length).put(Mp4Header.makeBox(0L, type), 4, 4);
        entry.put(new byte[6]).putShort((short) 1);
        entry.put(new byte[16]);
        entry.putShort((short) width).putShort((short) height);
        entry.putInt(0x480000).putInt(0x480000).putInt(0).putShort((short) 1);
        entry.put(new byte[32]);
        entry.putShort((short) 0x18).putShort((short) -1);
        entry.put(config);
        return new ApiHandler(entry.array());
    }

    private static byte[] avcConfig(ArrayList<byte[]> units) throws RecorderException {
        ArrayList<byte[]> sps = new ArrayList<>();
        ArrayList<byte[]> pps = new ArrayList<>();
        for (byte[] unit : units) {
            int nalType = unit[0] & 0x1f;
            if (nalType == 7 && unit.length >= 4) sps.add(unit);
            if (nalType == 8) pps.add(unit);
        }
        if (sps.isEmpty() || pps.isEmpty()) {
            throw new RecorderException("the H.264 encoder gave no SPS and PPS", 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] first = sps.get(0);
        out.write(1);
        out.write(first[1]);
        out.write(first[2]);
        out.write(first[3]);
        // Four-byte NAL lengths.
        out.write(0xFF);
        out.write(0xE0 | sps.size());
        for (byte[] unit : sps) writeUnit(out, unit);
        out.write(pps.size());
        for (byte[] unit : pps) writeUnit(out, unit);
        return box("avcC", out.toByteArray());
    }

    private static byte[] hevcConfig(ArrayList<byte[]> units) throws RecorderException {
        ArrayList<byte[]>[] arrays = new ArrayList[]{new ArrayList<>(), new ArrayList<>(), new ArrayList<>()};
        for (byte[] unit : units) {
            int nalType = (unit[0] >> 1) & 0x3f;
            if (nalType >= 32 && nalType <= 34) arrays[nalType - 32].add(unit);
        }
        if (arrays[0].isEmpty() || arrays[1].isEmpty() || arrays[2].isEmpty()) {
            throw new RecorderException("the H.265 encoder gave no VPS, SPS and PPS", 0);
        }
        // The SPS without its emulation prevention bytes, read past its two-byte NAL header.
        byte[] sps = arrays[1].get(0);
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        for (int i = 0; i < sps.length; i++) {
            if (i >= 2 && sps[i] == 3 && sps[i - 1] == 0 && sps[i - 2] == 0) continue;
            rbsp.write(sps[i]);
        }
        BitBuffer bits = new BitBuffer();
        bits.bytes = rbsp.toByteArray();
        bits.position = 16;
        bits.skipBits(4);
        int maxSubLayersMinus1 = bits.readBits(3);
        int temporalIdNesting = bits.readBits(1);
        int profileSpace = bits.readBits(2);
        int tier = bits.readBits(1);
        int profileIdc = bits.readBits(5);
        int compatibility = bits.readBits(32);
        byte[] constraints = new byte[6];
        for (int i = 0; i < 6; i++) constraints[i] = (byte) bits.readBits(8);
        int levelIdc = bits.readBits(8);
        boolean[] profilePresent = new boolean[maxSubLayersMinus1];
        boolean[] levelPresent = new boolean[maxSubLayersMinus1];
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            profilePresent[i] = bits.readBits(1) == 1;
            levelPresent[i] = bits.readBits(1) == 1;
        }
        if (maxSubLayersMinus1 > 0) {
            for (int i = maxSubLayersMinus1; i < 8; i++) bits.skipBits(2);
        }
        for (int i = 0; i < maxSubLayersMinus1; i++) {
            if (profilePresent[i]) bits.skipBits(88);
            if (levelPresent[i]) bits.skipBits(8);
        }
        bits.readExpGolomb();
        int chromaFormat = bits.readExpGolomb();
        if (chromaFormat == 3) bits.skipBits(1);
        bits.readExpGolomb();
        bits.readExpGolomb();
        if (bits.readBits(1) == 1) {
            for (int i = 0; i < 4; i++) bits.readExpGolomb();
        }
        int lumaDepthMinus8 = bits.readExpGolomb();
        int chromaDepthMinus8 = bits.readExpGolomb();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write((profileSpace << 6) | (tier << 5) | profileIdc);
        out.write(compatibility >>> 24);
        out.write(compatibility >>> 16);
        out.write(compatibility >>> 8);
        out.write(compatibility);
        out.write(constraints, 0, 6);
        out.write(levelIdc);
        out.write(0xF0);
        out.write(0);
        out.write(0xFC);
        out.write(0xFC | chromaFormat);
        out.write(0xF8 | lumaDepthMinus8);
        out.write(0xF8 | chromaDepthMinus8);
        out.write(0);
        out.write(0);
        // Four-byte NAL lengths.
        out.write(((maxSubLayersMinus1 + 1) << 3) | (temporalIdNesting << 2) | 3);
        out.write(3);
        for (int i = 0; i < 3; i++) {
            out.write(0x80 | (32 + i));
            out.write(arrays[i].size() >> 8);
            out.write(arrays[i].size());
            for (byte[] unit : arrays[i]) writeUnit(out, unit);
        }
        return box("hvcC", out.toByteArray());
    }

    private static void writeUnit(ByteArrayOutputStream out, byte[] unit) {
        out.write(unit.length >> 8);
        out.write(unit.length);
        out.write(unit, 0, unit.length);
    }

    private static byte[] box(String type, byte[] body) {
        ByteBuffer box = ByteBuffer.allocate(8 + body.length);
        box.put(Mp4Header.makeBox(8 + body.length, type)).put(body);
        return box.array();
    }

    /** Files changed this recently (ms) may still be written; they wait for the next pass. */
    private static final long SETTLE_MS = 30000L;

    private static FileStore storeFor(File dir) {
        RemoteHandler handler = StorageRegistry.defaultStorage;
        FileStore store;
        if (handler == null || (store = handler.resolveDirectory(dir)) == null) {
            store = new LocalStorage(dir);
        }
        return store;
    }

    /** Returns how many of clips were moved from {@code from} into {@code to}. */
    public static int syncDirectory(File from, File to, List clips, Function1 sideNames, long now) {
        FileStore source = storeFor(from);
        FileStore target = storeFor(to);
        int moved = 0;
        for (Object item : clips) {
            ClipEntry clip = (ClipEntry) item;
            String name = clip.name;
            try {
                FileEntry entry = source.getEntry(name);
                if (entry == null || now - entry.modified < SETTLE_MS || target.exists(name)) {
                    continue;
                }
                Object sourceKey = source.changeKey(name);
                if (sourceKey == null || !copy(source, target, name)) {
                    continue;
                }
                ArrayList sides = new ArrayList();
                for (Object side : (List) sideNames.invoke(name)) {
                    String sideName = (String) side;
                    if (!source.exists(sideName) || target.exists(sideName)) {
                        continue;
                    }
                    Object sideKey = source.changeKey(sideName);
                    if (sideKey != null && copy(source, target, sideName)) {
                        sides.add(new SideCopy(sideName, sideKey, target.changeKey(sideName)));
                    }
                }
                // Runs under the target's lock and removes the originals from the source.
                if ((Boolean) new ClipCheckTask(target, source, clip, sourceKey, target.changeKey(name), sides).get()) {
                    moved++;
                }
            } catch (IOException e) {
                String message = "cannot move " + name + " from " + from.getPath() + " into " + to.getPath() + ": " + e.getMessage();
                System.out.println(System.currentTimeMillis() + " warn Storage " + message);
                System.out.flush();
            }
        }
        return moved;
    }

    // Copies one file under name.moving, syncs it and publishes it under name if that is free.
    private static boolean copy(FileStore source, FileStore target, String name) throws IOException {
        String temp = name + ".moving";
        if (target.exists(temp)) {
            target.deleteFile(temp);
        }
        try (FileHandle in = source.openRead(name); FileHandle out = target.openWrite(temp)) {
            long size = in.channel.size();
            ByteBuffer buffer = ByteBuffer.allocate(1 << 16);
            long position = 0L;
            while (position < size) {
                buffer.clear();
                int read = in.channel.read(buffer, position);
                if (read < 0) {
                    break;
                }
                buffer.flip();
                long at = position;
                while (buffer.hasRemaining()) {
                    at += out.writeAt(buffer, at);
                }
                position += read;
            }
            out.forceSync();
        }
        if (!target.renameIfAbsent(temp, name)) {
            target.deleteFile(temp);
            return false;
        }
        target.syncFolder(name);
        return true;
    }
}
