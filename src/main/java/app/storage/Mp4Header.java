// Fixed pieces of the clips' MP4 layout: the ftyp box, the frame rate the index space is reserved
// for, box headers, and the check that a clip cut off mid-write still plays.
package app.storage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public abstract class Mp4Header {
    /** ftyp: major brand isom, minor version 0x200, compatible isom, iso2, mp41. */
    public static final byte[] ftypBox = ByteBuffer.allocate(28).putInt(28).put(bytes("ftyp")).put(bytes("isom"))
            .putInt(0x200).put(bytes("isom")).put(bytes("iso2")).put(bytes("mp41")).array();
    /** Video frames a second that the index slots are sized for. */
    public static final int frameRate = 30;
    /** Version of the boxes written (all version 0). */
    public static final int boxVersion = 0;

    private static byte[] bytes(String type) {
        return type.getBytes(StandardCharsets.ISO_8859_1);
    }

    // An 8-byte box header: 32-bit size, then the four-letter type.
    public static byte[] makeBox(long size, String type) {
        return ByteBuffer.allocate(8).putInt((int) size).put(bytes(type)).array();
    }

    // Plays when the top-level boxes hold a whole moov and an mdat; an mdat of size 0 runs to the
    // end of the file, as it does while a clip is written.
    public static boolean isPlayable(FileHandle handle) throws IOException {
        long fileSize = handle.channel.size();
        long position = 0L;
        boolean moov = false;
        boolean mdat = false;
        byte[] header = new byte[16];
        while (position + 8 <= fileSize) {
            handle.readFully(position, header, 0, 8);
            ByteBuffer box = ByteBuffer.wrap(header);
            long size = box.getInt() & 0xFFFFFFFFL;
            String type = new String(header, 4, 4, StandardCharsets.ISO_8859_1);
            if (size == 1L) {
                if (position + 16 > fileSize) return false;
                handle.readFully(position + 8, header, 8, 8);
                size = ByteBuffer.wrap(header, 8, 8).getLong();
            } else if (size == 0L) {
                size = fileSize - position;
            }
            if (size < 8L || position + size > fileSize) {
                // A box that runs past the end was cut off; only an mdat may be.
                return moov && type.equals("mdat");
            }
            if (type.equals("moov")) moov = true;
            if (type.equals("mdat")) mdat = true;
            position += size;
        }
        return moov && mdat;
    }
}
