// Another name for kotlin.ranges.LongRange, as the first commit calls it (a byte span): first and last as fields.
package app.ranges;

public class Span extends u0.ByteRange {
    public final long first;
    public final long last;

    public Span(long first, long last) {
        super(first, last, 1);
        this.first = getFirst();
        this.last = getLast();
    }
}
