// Minified name for kotlin.jvm.functions.Function5, as the first commit calls it; e(a, b, c, d, e) is invoke.
package app.call;

import kotlin.jvm.functions.Function5;

public interface s_2<P1, P2, P3, P4, P5, R> extends Function5<P1, P2, P3, P4, P5, R> {
    R e(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5);

    @Override
    default R invoke(P1 p1, P2 p2, P3 p3, P4 p4, P5 p5) {
        return e(p1, p2, p3, p4, p5);
    }
}
