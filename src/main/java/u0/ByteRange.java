// Another name for kotlin.ranges.LongRange, as the first commit calls it (a byte range); its fields
// are swapped: end is the first byte and start the last.
package u0;

public class ByteRange extends d_2 {
    public final long start;
    public final long end;

    public ByteRange(long first, long last, long step) {
        super(first, last, step);
        this.start = getLast();
        this.end = getFirst();
    }
}
