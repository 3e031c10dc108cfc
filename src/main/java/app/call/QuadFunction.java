// Renamed kotlin.jvm.functions.Function4, as the first commit calls it; apply(a, b, c, d) is invoke(a, b, c, d), and it is also a q0.r_2.
package app.call;

public interface QuadFunction<P1, P2, P3, P4, R> extends q0.r_2<P1, P2, P3, P4, R> {
    R apply(P1 p1, P2 p2, P3 p3, P4 p4);

    @Override
    default R f(P1 p1, P2 p2, P3 p3, P4 p4) {
        return apply(p1, p2, p3, p4);
    }

    @Override
    default R invoke(P1 p1, P2 p2, P3 p3, P4 p4) {
        return apply(p1, p2, p3, p4);
    }
}
