// Renamed kotlin.ranges.IntProgression, as the first commit calls it: first, last and step as fields.
package app.ranges;

public class IntIterable extends u0.a_2 {
    public final int first;
    public final int last;
    public final int step;

    public IntIterable(int first, int last, int step) {
        super(first, last, step);
        this.first = getFirst();
        this.last = getLast();
        this.step = getStep();
    }
}
