// Minified name for kotlin.jvm.functions.Function2, as the first commit calls it; c(a, b) is invoke(a, b).
package q0;

import kotlin.jvm.functions.Function2;

public interface p_2<P1, P2, R> extends Function2<P1, P2, R> {
    R c(P1 p1, P2 p2);

    @Override
    default R invoke(P1 p1, P2 p2) {
        return c(p1, p2);
    }
}
