// The faststart pass over a clip that Android's muxer wrote with its moov at the end: the clip is
// rewritten under name.fast with the moov ahead of the media (chunk offsets moved to match), then
// put in place of the original, so players can start it before it is fully read.
package app.storage;

import app.vehicle.RemoteHandler;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import kotlin.jvm.functions.Function0;

public abstract class Size {

    /** Rewrites file with its moov first; stops, leaving the clip as it was, once abort says so. */
    public static void processFile(File file, Function0 abort) {
        File dir = file.getAbsoluteFile().getParentFile();
        RemoteHandler handler = StorageRegistry.defaultStorage;
        FileStore store;
        if (handler == null || (store = handler.resolveDirectory(dir)) == null) {
            store = new LocalStorage(dir);
        }
        String name = file.getName();
        String temp = name + ".fast";
        try {
            boolean written;
            try (FileHandle in = store.openRead(name)) {
                written = rewrite(in, store, temp, abort);
            }
            if (!written) {
                if (store.exists(temp)) {
                    store.deleteFile(temp);
                }
                return;
            }
            if (!store.renameFile(temp, name)) {
                throw new IOException("cannot put the faststart copy in place");
            }
            store.syncFolder(name);
        } catch (IOException e) {
            if (store.exists(temp) && store.exists(name)) {
                store.deleteFile(temp);
            }
            String message = "clip " + name + " keeps its index at the end: " + e.getMessage();
            System.out.println(System.currentTimeMillis() + " warn Clip " + message);
            System.out.flush();
        }
    }

    // Top-level boxes as {position, size, type}.
    private static ArrayList<Object[]> topBoxes(FileHandle in, long fileSize) throws IOException {
        ArrayList<Object[]> boxes = new ArrayList<>();
        byte[] header = new byte[16];
        long position = 0L;
        while (position + 8 <= fileSize) {
            in.readFully(position, header, 0, 8);
            long size = ByteBuffer.wrap(header, 0, 4).getInt() & 0xFFFFFFFFL;
            String type = new String(header, 4, 4, StandardCharsets.ISO_8859_1);
            if (size == 1L) {
                in.readFully(position + 8, header, 8, 8);
                size = ByteBuffer.wrap(header, 8, 8).getLong();
            } else if (size == 0L) {
                size = fileSize - position;
            }
            if (size < 8L || position + size > fileSize) {
                throw new IOException("box " + type + " runs past the end of the clip");
            }
            boxes.add(new Object[]{position, size, type});
            position += size;
        }
        return boxes;
    }

    private static boolean rewrite(FileHandle in, FileStore store, String temp, Function0 abort) throws IOException {
        long fileSize = in.channel.size();
        ArrayList<Object[]> boxes = topBoxes(in, fileSize);
        int moovIndex = -1;
        int mdatIndex = -1;
        for (int i = 0; i < boxes.size(); i++) {
            String type = (String) boxes.get(i)[2];
            if (type.equals("moov") && moovIndex < 0) moovIndex = i;
            if (type.equals("mdat") && mdatIndex < 0) mdatIndex = i;
        }
        // Nothing to do without both, or when the moov comes first already.
        if (moovIndex < 0 || mdatIndex < 0 || moovIndex < mdatIndex) {
            return false;
        }
        long moovPosition = (Long) boxes.get(moovIndex)[0];
        long moovSize = (Long) boxes.get(moovIndex)[1];
        if (moovSize > Integer.MAX_VALUE) {
            return false;
        }
        byte[] moov = new byte[(int) moovSize];
        in.readFully(moovPosition, moov, 0, moov.length);
        // Every box that came before the moov now starts moovSize bytes later.
        if (!shiftOffsets(moov, 8, moov.length, moovSize)) {
            return false;
        }
        // The ftyp (and anything else ahead of the media) stays first, then the moov.
        int insertAt = mdatIndex;
        for (int i = 0; i < mdatIndex; i++) {
            if (!((String) boxes.get(i)[2]).equals("ftyp")) {
                insertAt = i;
                break;
            }
        }
        try (FileHandle out = store.openWrite(temp)) {
            long position = 0L;
            for (int i = 0; i < boxes.size(); i++) {
                if (i == insertAt) {
                    out.writeFully(position, moov);
                    position += moov.length;
                }
                if (i == moovIndex) {
                    continue;
                }
                long from = (Long) boxes.get(i)[0];
                long size = (Long) boxes.get(i)[1];
                ByteBuffer buffer = ByteBuffer.allocate(1 << 18);
                long done = 0L;
                while (done < size) {
                    if (Boolean.TRUE.equals(abort.invoke())) {
                        return false;
                    }
                    buffer.clear();
                    buffer.limit((int) Math.min(buffer.capacity(), size - done));
                    int read = in.channel.read(buffer, from + done);
                    if (read < 0) {
                        throw new IOException("the clip ended early");
                    }
                    buffer.flip();
                    long at = position + done;
                    while (buffer.hasRemaining()) {
                        at += out.writeAt(buffer, at);
                    }
                    done += read;
                }
                position += size;
            }
            out.forceSync();
        }
        return true;
    }

    // Adds delta to every chunk offset in the boxes between start and end; false when a 32-bit
    // offset would overflow.
    private static boolean shiftOffsets(byte[] data, int start, int end, long delta) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int position = start;
        while (position + 8 <= end) {
            long size = buffer.getInt(position) & 0xFFFFFFFFL;
            String type = new String(data, position + 4, 4, StandardCharsets.ISO_8859_1);
            if (size < 8L || position + size > end) {
                return true;
            }
            int body = position + 8;
            int boxEnd = (int) (position + size);
            switch (type) {
                case "trak":
                case "mdia":
                case "minf":
                case "stbl":
                    if (!shiftOffsets(data, body, boxEnd, delta)) {
                        return false;
                    }
                    break;
                case "stco": {
                    int count = buffer.getInt(body + 4);
                    for (int i = 0; i < count; i++) {
                        int at = body + 8 + i * 4;
                        long value = (buffer.getInt(at) & 0xFFFFFFFFL) + delta;
                        if (value > 0xFFFFFFFFL) {
                            return false;
                        }
                        buffer.putInt(at, (int) value);
                    }
                    break;
                }
                case "co64": {
                    int count = buffer.getInt(body + 4);
                    for (int i = 0; i < count; i++) {
                        int at = body + 8 + i * 8;
                        buffer.putLong(at, buffer.getLong(at) + delta);
                    }
                    break;
                }
                default:
                    break;
            }
            position = boxEnd;
        }
        return true;
    }
}
