// Minified name for kotlin.ranges.IntRange, as the first commit calls it: (first, last, step 1); a(x) is contains.
package u0;

public class c_2 extends app.ranges.IntIterable {
    public c_2(int first, int last, int step) {
        super(first, last, step);
    }

    public final boolean a(Integer value) {
        return b <= value && value <= c;
    }
}
