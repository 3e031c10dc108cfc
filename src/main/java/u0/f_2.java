// Minified name for kotlin.ranges.LongRange, as the first commit calls it; a(x) is contains.
package u0;

public class f_2 extends app.ranges.Span {
    public f_2(long first, long last) {
        super(first, last);
    }

    public final boolean a(Long value) {
        return b <= value && value <= c;
    }
}
