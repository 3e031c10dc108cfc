package bufferutil;

import java.io.EOFException;

import app.functions.Intrinsics;
import app.buffer.Buffer2;
import buffer.Options;
import okio.Segment;
import kotlin.text.Charsets;

public abstract class SourceUtils {
    public static final byte[] HEX_DIGITS;

    static {
        // Lower-case ASCII hex digits, indexed by nibble value: nibble 11 maps to 'b'.
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        HEX_DIGITS = bytes;
    }

    // Reads a line that ends at newline, dropping a preceding '\r' as well.
    public static final String readLineCrlf(Buffer2 buffer, long newline) throws EOFException {
        // A '\r' can only precede the newline if the newline is not the first byte, so index
        // newline - 1 is only read when newline > 0.
        if (newline > 0L) {
            long lastIndex = newline - 1L;
            // 13 is '\r'. For "ab\r\n" the newline is at 3, so 2 bytes "ab" are read and 2 bytes
            // "\r\n" skipped.
            if (buffer.getByte(lastIndex) == 13) {
                String line = buffer.readString(lastIndex, Charsets.UTF_8);
                buffer.skip(2L);
                return line;
            }
        }
        // No '\r' before the newline: read the line and skip only the '\n'.
        String line = buffer.readString(newline, Charsets.UTF_8);
        buffer.skip(1L);
        return line;
    }

    // Walks the options trie over the buffered bytes; returns the matched index, -1 for none, -2 if truncated.
    public static final int select(Buffer2 buffer, Options options, boolean selectTruncated) {
        Intrinsics.checkNotNullParameter(options, "options");
        Segment head = buffer.head;
        if (head != null) {
            byte[] data = head.data;
            int pos = head.pos;
            int limit = head.limit;
            int[] trie = options.trie;
            Segment segment = head;
            // Longest option fully matched so far; -1 until some node carries a prefix index.
            int prefixIndex = -1;
            int triePos = 0;
            navigate:
            while (true) {
                // Every trie node starts with two ints: scanOrSelect, then the index of the option
                // ending here, or -1.
                int prefixPos = triePos + 1;
                int scanOrSelect = trie[triePos];
                triePos += 2;
                int possiblePrefixIndex = trie[prefixPos];
                if (possiblePrefixIndex != -1) {
                    prefixIndex = possiblePrefixIndex;
                }
                // Segment is null once the last buffered byte was consumed; the node's prefix is
                // recorded before stopping.
                if (segment == null) {
                    break;
                }
                int nextPos;
                int nextStep;
                if (scanOrSelect < 0) {
                    // A run of bytes that must all match in order.
                    int trieLimit = -scanOrSelect + triePos;
                    while (true) {
                        nextPos = pos + 1;
                        int currentByte = data[pos] & 0xff;
                        int nextTriePos = triePos + 1;
                        if (currentByte != trie[triePos]) {
                            return prefixIndex;
                        }
                        boolean scanComplete = nextTriePos == trieLimit;
                        // Segments form a ring, so arriving back at head means the buffer is
                        // exhausted.
                        if (nextPos == limit) {
                            Intrinsics.checkNotNull(segment);
                            segment = segment.next;
                            Intrinsics.checkNotNull(segment);
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                // Running out in the middle of a run counts as truncated input.
                                if (!scanComplete) {
                                    break navigate;
                                }
                                segment = null;
                            }
                        }
                        if (scanComplete) {
                            nextStep = trie[nextTriePos];
                            break;
                        }
                        pos = nextPos;
                        triePos = nextTriePos;
                    }
                } else {
                    // A choice between scanOrSelect alternative bytes.
                    nextPos = pos + 1;
                    int currentByte = data[pos] & 0xff;
                    // A select node lists scanOrSelect byte values, then as many next steps in the
                    // same order: two alternatives are laid out as [b0, b1, s0, s1].
                    int selectLimit = triePos + scanOrSelect;
                    while (true) {
                        if (triePos == selectLimit) {
                            return prefixIndex;
                        }
                        if (currentByte == trie[triePos]) {
                            nextStep = trie[triePos + scanOrSelect];
                            if (nextPos == limit) {
                                segment = segment.next;
                                Intrinsics.checkNotNull(segment);
                                nextPos = segment.pos;
                                data = segment.data;
                                limit = segment.limit;
                                if (segment == head) {
                                    segment = null;
                                }
                            }
                            break;
                        }
                        triePos++;
                    }
                }
                // A non-negative step is a result option index; a negative one is the negated trie
                // offset of the next node.
                if (nextStep >= 0) {
                    return nextStep;
                }
                triePos = -nextStep;
                pos = nextPos;
            }
            // Input ended before the trie decided: -2 when truncation must be reported, else the
            // best prefix.
            if (selectTruncated) {
                return -2;
            }
            return prefixIndex;
        }
        // Empty buffer: no option can match.
        if (!selectTruncated) {
            return -1;
        }
        return -2;
    }
}
