/*
 * Holds a growable byte array with one cursor used in two ways: bit-level reads, including
 * unsigned Exp-Golomb codes from an H.265 parameter set, and big-endian byte writes that grow the
 * array as needed. Reads advance position by bits and writes advance it by bytes, so one instance
 * should serve one role at a time, since mixing them misplaces the cursor. toByteArray returns the
 * written prefix, and append copies a raw array in at the cursor.
 */
package app.storage;

import java.util.Arrays;

/**
 * Reads treat position as a bit count, taking the most significant bit of each byte first.
 * Writes use the same field as a byte offset.
 */
public final class BitBuffer {

    /**
     * ensureCapacity may replace this array, so callers must not keep an earlier reference to it
     * across writes.
     */
    public byte[] bytes;
    public int position;

    public BitBuffer(int size) {
        bytes = new byte[size];
    }

    /**
     * Leaves bytes null, so assign bytes before use, because every read, write and ensureCapacity
     * dereferences it.
     */
    public BitBuffer() {
    }

    /**
     * Counts zero bits up to the first 1, then reads that many more bits. For bits 00101, two
     * zeros give (1<<2)-1 = 3, plus the suffix 01 = 1, so 4. More than 31 zeros would overflow an
     * int and is rejected.
     */
    public int readExpGolomb() throws RecorderException {
        int leadingZeros = 0;
        while (readBits(1) == 0) {
            if (++leadingZeros > 31) throw new RecorderException("the H.265 SPS is malformed", 0);
        }
        return ((1 << leadingZeros) - 1) + readBits(leadingZeros);
    }

    public void skipBits(int count) throws RecorderException {
        // Checks the whole jump against the bit length before moving, so a failed skip leaves
        // position unchanged.
        if (position + count > bytes.length * 8) {
            throw new RecorderException("the H.265 SPS ends early", 0);
        }
        position += count;
    }

    /**
     * A count of 0 returns 0 without moving position, which readExpGolomb relies on for the
     * one-bit code 1. With counts above 32, only the last 32 bits read are kept.
     */
    public int readBits(int count) throws RecorderException {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int position = this.position;
            if (position >= bytes.length * 8) {
                throw new RecorderException("the H.265 SPS ends early", 0);
            }
            // Takes byte position/8 and bit 7-(position%8) within it. Position advances only after
            // the bounds check, so a failure leaves it at the missing bit.
            value = (value << 1) | ((bytes[position >>> 3] >>> (7 - (position & 7))) & 1);
            this.position = position + 1;
        }
        return value;
    }

    public void writeByte(int value) {
        ensureCapacity(1);
        bytes[position++] = (byte) value;
    }

    public void writeShort(int value) {
        // Big-endian, high byte first. writeByte's cast keeps only the low 8 bits of each.
        writeByte(value >>> 8);
        writeByte(value);
    }

    public void writeInt(int value) {
        // Masks to the unsigned 32-bit value, of which writeLong writes the four bytes.
        writeLong(value & 0xFFFFFFFFL);
    }

    public void writeLong(long value) {
        // Writes only the low 32 bits of value, big-endian, in four bytes.
        ensureCapacity(4);
        writeLongAt(position, value);
        position += 4;
    }

    /**
     * Neither checks capacity nor moves position, so it can patch a field written earlier, but
     * offset+3 must already lie inside bytes.
     */
    public void writeLongAt(int offset, long value) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }

    public void writeZeros(int count) {
        ensureCapacity(count);
        Arrays.fill(bytes, position, position + count, (byte) 0);
        position += count;
    }

    public void writeString(String value) {
        int length = value.length();
        for (int i = 0; i < length; i++) {
            // Each char is cut to its low 8 bits, so only characters below 256 are written intact.
            writeByte(value.charAt(i));
        }
    }

    public void ensureCapacity(int additionalBytes) {
        if (position + additionalBytes > bytes.length) {
            // Growing to at least double keeps repeated small writes cheap. For a 10-byte array at
            // position 9 needing 4 bytes, the new length is max(20, 13) = 20.
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, position + additionalBytes));
        }
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, position);
    }

    // Appends the given bytes at the buffer's current position
    public static void append(BitBuffer buffer, byte[] bytes) {
        r0.h_2.e(bytes, "source");
        int length = bytes.length;
        buffer.ensureCapacity(length);
        System.arraycopy(bytes, 0, buffer.bytes, buffer.position, length);
        buffer.position += length;
    }
}
