// Minified name for kotlin.ranges.LongProgression, as the first commit calls it; b is first, c is last.
package u0;

public class d_2 extends kotlin.ranges.LongProgression {
    public final long b;
    public final long c;

    public d_2(long start, long endInclusive, long step) {
        super(start, endInclusive, step);
        this.b = getFirst();
        this.c = getLast();
    }
}
