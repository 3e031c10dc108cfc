// Renamed kotlin.ranges.IntRange, as the first commit calls it: (first, last, step 1), with EMPTY.
package app.ranges;

public class IntRange extends u0.c_2 {
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    public final boolean contains(int value) {
        return first <= value && value <= last;
    }
}
