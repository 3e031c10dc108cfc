// Minified name for kotlin.jvm.functions.Function1, as the first commit calls it; d(x) is invoke(x).
package q0;

import kotlin.jvm.functions.Function1;

public interface l_2<P, R> extends Function1<P, R> {
    R d(P p);

    @Override
    default R invoke(P p) {
        return d(p);
    }

    // Other names the first commit calls it by (here or on its app.call.Mapper subtype).
    default R apply(P p) {
        return d(p);
    }

    default R apply2(P p) {
        return d(p);
    }

    default R get(P p) {
        return d(p);
    }
}
