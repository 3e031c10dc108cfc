// Renamed kotlin.jvm.functions.Function3, as the first commit calls it; invoke(a, b, c) as there. It is also an app.call.TriFunction (and so a q0.q_2), so its values pass where those are wanted.
package app.call;

public interface Function3<P1, P2, P3, R> extends TriFunction<P1, P2, P3, R> {
    @Override
    R invoke(P1 p1, P2 p2, P3 p3);

    @Override
    default R apply(P1 p1, P2 p2, P3 p3) {
        return invoke(p1, p2, p3);
    }
}
