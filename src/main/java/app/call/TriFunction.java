// Renamed kotlin.jvm.functions.Function3, as the first commit calls it; apply(a, b, c) is invoke(a, b, c), and it is also a q0.q_2.
package app.call;

public interface TriFunction<P1, P2, P3, R> extends q0.q_2<P1, P2, P3, R> {
    R apply(P1 p1, P2 p2, P3 p3);

    @Override
    default R b(P1 p1, P2 p2, P3 p3) {
        return apply(p1, p2, p3);
    }

    @Override
    default R invoke(P1 p1, P2 p2, P3 p3) {
        return apply(p1, p2, p3);
    }
}
