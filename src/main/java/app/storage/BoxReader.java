// Lists the top-level boxes of an MP4 file; null when a box type is not one a clip holds or a box
// runs past the end, so the file cannot be read as a clip.
package app.storage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import kotlin.jvm.functions.Function1;

public abstract class BoxReader {
    public static final Set knownBoxes = new HashSet(Arrays.asList("ftyp", "moov", "mdat", "free", "skip", "wide", "uuid", "meta", "udta", "moof", "mfra", "sidx"));

    // Each box read is handed to visitor as it is found.
    public static ArrayList readBoxes(FileHandle handle, long fileSize, Function1 visitor) throws IOException {
        ArrayList boxes = new ArrayList();
        byte[] header = new byte[16];
        long position = 0L;
        while (position + 8 <= fileSize) {
            handle.readFully(position, header, 0, 8);
            long size = ByteBuffer.wrap(header, 0, 4).getInt() & 0xFFFFFFFFL;
            String type = new String(header, 4, 4, StandardCharsets.ISO_8859_1);
            if (!knownBoxes.contains(type)) {
                return null;
            }
            if (size == 1L) {
                if (position + 16 > fileSize) {
                    return null;
                }
                handle.readFully(position + 8, header, 8, 8);
                size = ByteBuffer.wrap(header, 8, 8).getLong();
            } else if (size == 0L) {
                size = fileSize - position;
            }
            if (size < 8L || position + size > fileSize) {
                return null;
            }
            Box box = new Box(type, position, size);
            visitor.invoke(box);
            boxes.add(box);
            position += size;
        }
        return boxes;
    }
}
