// Minified name for kotlin.ranges.IntProgression, as the first commit calls it; b is first, c is last.
// It is the real class, with those two as fields; its iterator is an app.ranges.IntIterator (a u0.b_2).
package u0;

public class a_2 extends kotlin.ranges.IntProgression {
    public final int b;
    public final int c;

    public a_2(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
        this.b = getFirst();
        this.c = getLast();
    }

    @Override
    public b_2 iterator() {
        return new app.ranges.IntIterator(getFirst(), getLast(), getStep());
    }
}
