// Renamed kotlin.ranges.IntProgressionIterator, as the first commit calls it: hasNext as a field.
package app.ranges;

public class IntIterator extends u0.b_2 {
    public boolean hasNext;

    public IntIterator(int first, int last, int step) {
        super(first, last, step);
        this.hasNext = d;
    }

    @Override
    public int nextInt() {
        int value = super.nextInt();
        hasNext = d;
        return value;
    }
}
