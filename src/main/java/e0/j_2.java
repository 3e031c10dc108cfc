// Minified name for kotlin.collections.ArrayDeque, as the first commit calls it; d is its size.
package e0;

public class j_2<E> extends app.strike.SampleDeque<E> {
    public int d;

    public j_2() {
    }

    @Override
    protected void resized() {
        super.resized();
        d = size;
    }
}
