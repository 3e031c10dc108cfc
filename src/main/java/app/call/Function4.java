// Renamed kotlin.jvm.functions.Function4, as the first commit calls it; invoke(a, b, c, d) as there. It is also an app.call.QuadFunction (and so a q0.r_2), so its values pass where those are wanted.
package app.call;

public interface Function4<P1, P2, P3, P4, R> extends QuadFunction<P1, P2, P3, P4, R> {
    @Override
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);

    @Override
    default R apply(P1 p1, P2 p2, P3 p3, P4 p4) {
        return invoke(p1, p2, p3, p4);
    }
}
