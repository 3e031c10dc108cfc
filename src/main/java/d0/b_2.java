// Minified name for kotlin.Pair, as the first commit calls it; b is first, c is second. Values pass to and from app.lang.Pair, the same class there.
package d0;

import app.lang.Pair;

public final class b_2<A, B> extends Pair<A, B> {
    public final A b;
    public final B c;

    public b_2(A first, B second) {
        super(first, second);
        this.b = first;
        this.c = second;
    }
}
