// Renamed kotlin.jvm.functions.Function1, as the first commit calls it; apply2(x) is invoke(x), and it is also a q0.l_2 and a
// call.ReadableSource (whose other names it keeps).
package app.call;

public interface Mapper<P, R> extends q0.l_2<P, R>, call.ReadableSource<P, R> {
    @Override
    R apply2(P p);

    @Override
    default R d(P p) {
        return apply2(p);
    }

    @Override
    default R invoke(P p) {
        return apply2(p);
    }
}
